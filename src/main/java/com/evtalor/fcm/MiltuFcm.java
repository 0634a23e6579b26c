/*
 * Prepares the device for push notifications and gets its Firebase Cloud Messaging token for the
 * game. iniciar makes sure the notification channel exists, asks for POST_NOTIFICATIONS on Android
 * 13 and later when it is not yet granted, and initializes Firebase only if no app exists yet. It
 * then requests the token and sends it as a "token" signal, or sends one "erro" string on failure.
 * All signals go through emitir to the render thread. notificacoes_ligadas is a separate
 * synchronous check on the system setting.
 */
package com.evtalor.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashSet;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

/**
 * Pega o token do Firebase pro celular do jogador.
 *
 * Se o FirebaseApp não puder ser inicializado, o plugin avisa pelo
 * sinal "erro" e segue sem token.
 */
public class MiltuFcm extends GodotPlugin {

    /**
     * This is the request code attached to the POST_NOTIFICATIONS permission request.
     */
    private static final int PEDIDO_PERMISSAO = 7301;
    /**
     * The same id is used to look the channel up and to create it, so once the channel exists,
     * later calls leave it alone.
     */
    private static final String CANAL = "sala";

    public MiltuFcm(Godot godot) {
        super(godot);
    }

    @Override
    public String getPluginName() {
        return "MiltuFcm";
    }

    @Override
    public Set<SignalInfo> getPluginSignals() {
        Set<SignalInfo> s = new HashSet<>();
        s.add(new SignalInfo("token", String.class));
        // Unlike MiltuConta, this "erro" signal takes a single string.
        s.add(new SignalInfo("erro", String.class));
        return s;
    }

    /** Cria o canal, pede a permissão de notificação e pede o token;
     *  o token é pedido mesmo sem a permissão. */
    @UsedByGodot
    public void iniciar() {
        Activity act = getActivity();
        if (act == null) {
            emitir("erro", "sem activity");
            return;
        }

        criarCanal(act);

        // The runtime permission only exists from API 33 (TIRAMISU) on, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (act.checkSelfPermission(
                    android.Manifest.permission.POST_NOTIFICATIONS)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // The permission request is posted to the UI thread and not waited for, so the
                // token is requested right away whatever the user answers.
                act.runOnUiThread(() -> act.requestPermissions(
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS},
                        PEDIDO_PERMISSAO));
            }
        }

        // initializeApp returns null when it cannot build default options from the app's
        // resources; that case ends as "erro" before any token is requested.
        if (FirebaseApp.getApps(act).isEmpty()
                && FirebaseApp.initializeApp(act) == null) {
            emitir("erro", "firebase sem configuracao");
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(tarefa -> {
            // A successful task with a null result counts as a failure and is sent as "token
            // vazio" when there is no exception.
            if (tarefa.isSuccessful() && tarefa.getResult() != null) {
                emitir("token", tarefa.getResult());
            } else {
                Exception e = tarefa.getException();
                emitir("erro", e != null
                        ? e.getClass().getSimpleName() + ": " + e.getMessage()
                        : "token vazio");
            }
        });
    }

    /** Diz se as notificações do app estão ligadas no sistema. */
    @UsedByGodot
    public boolean notificacoes_ligadas() {
        Activity act = getActivity();
        // A false result can mean no activity, no manager, or notifications turned off, and the
        // caller cannot tell these cases apart.
        if (act == null) return false;
        NotificationManager nm = (NotificationManager)
                act.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.areNotificationsEnabled();
    }

    private void criarCanal(Context ctx) {
        NotificationManager nm = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null || nm.getNotificationChannel(CANAL) != null) return;

        NotificationChannel c = new NotificationChannel(
                CANAL, "Sala do online",
                NotificationManager.IMPORTANCE_HIGH);
        c.setDescription("Aviso quando um adversário é encontrado");
        nm.createNotificationChannel(c);
    }

    private void emitir(String sinal, String valor) {
        // The signal is moved to the render thread because callers include the Firebase task
        // listener, which does not run on that thread.
        runOnRenderThread(() -> emitSignal(sinal, valor));
    }
}
