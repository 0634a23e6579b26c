/*
 * Checks what the two plug-ins do, as seen from the game, against the stub engine, Firebase and
 * credential provider. Before each test, Exemplo.plugins supplies a fresh Activity and plug-in
 * map. Every signal is read back as the "plugin signal [values]" line that Exemplo.esperar
 * returns, so the assertions compare text. The tests cover the manifest's names, FCM start-up, the
 * no-activity and notification cases, the sign-in token and its three error kinds, and that sair
 * stays silent.
 */
package com.evtalor.fcm;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.godotengine.godot.plugin.GodotPlugin;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    /**
     * The number before the dash must equal the app's gcm_defaultSenderId, the same number the FCM
     * token ends with, or the credential stub rejects the id with error 10.
     */
    private static final String CLIENTE = "731204586219-sala.apps.googleusercontent.com";

    /**
     * JUnit builds a new instance per test, so the queue never carries signals over from another
     * test.
     */
    private final BlockingQueue<String> sinais = new LinkedBlockingQueue<>();
    private Activity act;
    private Map<String, GodotPlugin> plugins;

    @Before
    public void criar() throws Exception {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        plugins = Exemplo.plugins(act, sinais);
    }

    private MiltuFcm fcm() {
        return (MiltuFcm) plugins.get("MiltuFcm");
    }

    private String entrar(String email, String cliente) throws Exception {
        // A null email leaves the device with no Google account.
        if (email != null) {
            shadowOf(AccountManager.get(act)).addAccount(new Account(email, "com.google"));
        }
        ((MiltuConta) plugins.get("MiltuConta")).entrar(cliente);
        return Exemplo.esperar(sinais);
    }

    @Test
    public void manifestRegistraCadaPluginPeloNome() {
        assertEquals(Set.of("MiltuFcm", "MiltuConta"), plugins.keySet());
        plugins.forEach((nome, plugin) -> assertEquals(nome, plugin.getPluginName()));
    }

    @Test
    public void iniciarCriaCanalPedePermissaoEEmiteOMesmoToken() throws Exception {
        fcm().iniciar();
        String token = Exemplo.esperar(sinais);
        // The FCM stub builds the token as a random installation id, a colon and the sender id,
        // which is why the part before the colon is left free.
        assertTrue(token, token.matches("MiltuFcm token \\[.+:731204586219]"));
        NotificationChannel canal = act.getSystemService(NotificationManager.class)
                .getNotificationChannel("sala");
        assertEquals("Sala do online", canal.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, canal.getImportance());
        assertArrayEquals(new String[]{POST_NOTIFICATIONS},
                shadowOf(act).getLastRequestedPermission().requestedPermissions);

        fcm().iniciar();
        // The installation id is kept in SharedPreferences, so a second start gives back the same
        // token.
        assertEquals(token, Exemplo.esperar(sinais));
    }

    @Test
    public void iniciarComPermissaoNaoPede() {
        shadowOf(act).grantPermissions(POST_NOTIFICATIONS);
        fcm().iniciar();
        assertNull(shadowOf(act).getLastRequestedPermission());
    }

    @Test
    public void iniciarSemActivityEmiteErro() throws Exception {
        ((MiltuFcm) Exemplo.plugins(null, sinais).get("MiltuFcm")).iniciar();
        assertEquals("MiltuFcm erro [sem activity]", Exemplo.esperar(sinais));
    }

    @Test
    public void notificacoesLigadasSegueOSistema() {
        assertTrue(fcm().notificacoes_ligadas());
        shadowOf(act.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(fcm().notificacoes_ligadas());
    }

    @Test
    public void entrarEmiteOTokenDaConta() throws Exception {
        String sinal = entrar("jogador@gmail.com", CLIENTE);
        assertTrue(sinal, sinal.startsWith("MiltuConta token ["));
        JSONObject payload = new JSONObject(
                new String(Base64.getUrlDecoder().decode(sinal.split("\\.")[1])));
        assertEquals(CLIENTE, payload.getString("aud"));
        assertEquals("jogador@gmail.com", payload.getString("email"));
    }

    @Test
    public void entrarEmiteCadaErro() throws Exception {
        // An empty client id fails before any account lookup, a missing account maps to sem_conta,
        // and a client id from another project maps to config.
        assertEquals("MiltuConta erro [config, client id vazio]", entrar(null, ""));
        assertTrue(entrar(null, CLIENTE).startsWith("MiltuConta erro [sem_conta, "));
        assertTrue(entrar("jogador@gmail.com", "99-x.apps.googleusercontent.com")
                .startsWith("MiltuConta erro [config, "));
    }

    @Test
    public void sairNaoEmiteSinal() throws Exception {
        ((MiltuConta) plugins.get("MiltuConta")).sair();
        // esperar returns null only after its full 5 s wait, so this test always takes that long.
        assertNull(Exemplo.esperar(sinais));
    }
}
