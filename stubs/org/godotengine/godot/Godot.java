/*
 * Stand-in for the Godot 4 engine, whose native core can't run here: it holds the Activity, creates
 * the manifest's plug-ins, runs one render thread and hands the signals to the host's listener.
 */
package org.godotengine.godot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.godotengine.godot.plugin.GodotPlugin;

public class Godot {

    public interface SignalListener {
        void onSignal(String pluginName, String signalName, Object[] values);
    }

    private static final String PLUGIN_V2 = "org.godotengine.plugin.v2.";

    private final Activity activity;
    private final ExecutorService renderThread = Executors.newSingleThreadExecutor();
    private final SignalListener listener;

    public Godot(Activity activity, SignalListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public SignalListener getSignalListener() {
        return listener;
    }

    /** Creates the plug-in of each {@code org.godotengine.plugin.v2.<name>} meta-data, by name. */
    public Map<String, GodotPlugin> loadPlugins(Context context) throws Exception {
        Bundle meta = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        Map<String, GodotPlugin> plugins = new LinkedHashMap<>();
        for (String key : meta.keySet()) {
            if (key.startsWith(PLUGIN_V2)) {
                plugins.put(key.substring(PLUGIN_V2.length()), (GodotPlugin) Class.forName(
                        meta.getString(key)).getConstructor(Godot.class).newInstance(this));
            }
        }
        return plugins;
    }

    public void runOnRenderThread(Runnable action) {
        // One plain executor thread takes the place of the render thread; nothing here renders or
        // queues work to a GL surface.
        renderThread.execute(action);
    }
}
