/*
 * Stand-in for Godot's GodotPlugin: as in the engine, a signal that getPluginSignals() doesn't
 * declare with matching value types is dropped.
 */
package org.godotengine.godot.plugin;

import android.app.Activity;
import android.util.Log;

import java.util.Set;

import org.godotengine.godot.Godot;

public abstract class GodotPlugin {

    private final Godot godot;

    public GodotPlugin(Godot godot) {
        this.godot = godot;
    }

    public abstract String getPluginName();

    /**
     * Abstract here, so every plug-in must declare its signals, while Godot's version defaults to
     * an empty set.
     */
    public abstract Set<SignalInfo> getPluginSignals();

    protected Activity getActivity() {
        return godot.getActivity();
    }

    protected void runOnRenderThread(Runnable action) {
        godot.runOnRenderThread(action);
    }

    protected void emitSignal(String signalName, Object... values) {
        for (SignalInfo info : getPluginSignals()) {
            Class<?>[] types = info.getParamTypes();
            boolean matches = info.getName().equals(signalName) && types.length == values.length;
            for (int i = 0; matches && i < types.length; i++) {
                matches = types[i].isInstance(values[i]);
            }
            if (matches) {
                godot.getSignalListener().onSignal(getPluginName(), signalName, values);
                return;
            }
        }
        Log.w("GodotPlugin", "Dropped signal " + signalName + " of " + getPluginName());
    }
}
