/*
 * Runs the MiltuFcm and MiltuConta plug-ins by hand under Robolectric, in place of the engine
 * host. plugins() wraps an Activity in a Godot whose listener turns every emitted signal into one
 * text line on a queue. esperar() takes lines off that queue while keeping the main looper
 * running. rodar() optionally registers a Google account and starts FCM, then prints its first
 * signal and the notification switch. It then signs in with the given client id, prints that
 * answer and signs out. PluginsTest builds on the same two helpers.
 */
package com.evtalor.fcm;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * A parte do anfitrião, já que o Godot não roda aqui: cria os plug-ins do manifest como o motor
 * faz e chama o que um script do jogo chamaria. mvn -q test -Dtest=Exemplo -Dcliente=… -Dconta=…
 */
@RunWith(RobolectricTestRunner.class)
public class Exemplo {

    /** Aparelho sem o serviço de credenciais do sistema; cada sinal vai para a fila. */
    static Map<String, GodotPlugin> plugins(Activity act, BlockingQueue<String> sinais)
            throws Exception {
        // With no system credential service, Credential Manager falls back to the Play services
        // provider, which here is CredentialProviderPlayServicesImpl.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        // A token signal, for example, becomes "MiltuFcm token [id:731204586219]", the text format
        // the tests match against.
        return new Godot(act, (plugin, sinal, valores) ->
                sinais.add(plugin + " " + sinal + " " + Arrays.toString(valores)))
                .loadPlugins(RuntimeEnvironment.getApplication());
    }

    /** O próximo sinal, rodando a main thread enquanto espera; null depois de 5 s. */
    static String esperar(BlockingQueue<String> sinais) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Robolectric holds posted main-thread work until the looper is idled, so callbacks
            // delivered on the main thread could never emit without this.
            shadowOf(Looper.getMainLooper()).idle();
            String sinal = sinais.poll(50, TimeUnit.MILLISECONDS);
            if (sinal != null) return sinal;
        }
        return null;
    }

    @Test
    public void rodar() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        String conta = System.getProperty("conta", "");
        if (!conta.isEmpty()) {
            shadowOf(AccountManager.get(act)).addAccount(new Account(conta, "com.google"));
        }
        BlockingQueue<String> sinais = new LinkedBlockingQueue<>();
        Map<String, GodotPlugin> plugins = plugins(act, sinais);
        MiltuFcm fcm = (MiltuFcm) plugins.get("MiltuFcm");
        MiltuConta miltuConta = (MiltuConta) plugins.get("MiltuConta");

        fcm.iniciar();
        System.out.println(esperar(sinais));
        System.out.println("MiltuFcm notificacoes_ligadas " + fcm.notificacoes_ligadas());
        miltuConta.entrar(System.getProperty("cliente", ""));
        System.out.println(esperar(sinais));
        miltuConta.sair();
    }
}
