/*
 * Lets Godot script sign the player in with Google through the Credential Manager and later clear
 * the stored credential state. entrar checks for an activity and a non-empty web client id, builds
 * a sign-in-with-Google request, and starts it from the UI thread. Its callbacks run on the
 * single-thread executor, so each outcome is handed to the render thread as either a "token"
 * signal or an "erro" signal. The "erro" signal carries a code (falha, config, cancelado or
 * sem_conta) and a message. sair starts a clear request and ignores how it ends.
 */
package com.evtalor.fcm;

import android.app.Activity;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;

/**
 * Entrada com Google pela Credential Manager do Play Services.
 */
public class MiltuConta extends GodotPlugin {

    // Uma thread só para as respostas da Credential Manager.
    private final Executor executor = Executors.newSingleThreadExecutor();

    public MiltuConta(Godot godot) {
        super(godot);
    }

    @Override
    public String getPluginName() {
        return "MiltuConta";
    }

    @Override
    public Set<SignalInfo> getPluginSignals() {
        // The argument counts here must match the emits below: "token" always gets one string and
        // "erro" always gets two, through erro.
        Set<SignalInfo> s = new HashSet<>();
        s.add(new SignalInfo("token", String.class));
        s.add(new SignalInfo("erro", String.class, String.class));
        return s;
    }

    /** Pede o ID Token do Google e o emite no sinal "token". */
    @UsedByGodot
    public void entrar(String clienteWeb) {
        Activity act = getActivity();
        // Both early exits still report through erro, so the game gets a signal without any
        // request being started.
        if (act == null) { erro("falha", "sem activity"); return; }
        if (clienteWeb == null || clienteWeb.isEmpty()) {
            erro("config", "client id vazio");
            return;
        }

        GetSignInWithGoogleOption opcao = new GetSignInWithGoogleOption
                .Builder(clienteWeb)
                .build();

        GetCredentialRequest pedido = new GetCredentialRequest.Builder()
                .addCredentialOption(opcao)
                .build();

        // A manager is created on each call from the current activity rather than kept in a field.
        CredentialManager cm = CredentialManager.create(act);

        // Only the start of the request is posted to the UI thread; the results come back on
        // executor, which is neither the UI nor the render thread.
        act.runOnUiThread(() -> cm.getCredentialAsync(
                act,
                pedido,
                new CancellationSignal(),
                executor,
                new CredentialManagerCallback<GetCredentialResponse,
                        GetCredentialException>() {

                    @Override
                    public void onResult(GetCredentialResponse resposta) {
                        Credential cred = resposta.getCredential();
                        // Only a CustomCredential of the Google ID token type is accepted; any
                        // other credential ends as "falha" with its type in the message.
                        if (!(cred instanceof CustomCredential)
                                || !GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                                .equals(cred.getType())) {
                            erro("falha",
                                    "credencial inesperada: " + cred.getType());
                            return;
                        }
                        try {
                            // Any failure to parse the credential data is reported as "falha" with
                            // only the exception's class name, so its message is lost.
                            GoogleIdTokenCredential g =
                                    GoogleIdTokenCredential.createFrom(
                                            cred.getData());
                            String token = g.getIdToken();
                            // The token is moved to the render thread because this callback runs
                            // on the executor thread.
                            runOnRenderThread(() -> emitSignal("token", token));
                        } catch (Exception e) {
                            erro("falha", e.getClass().getSimpleName());
                        }
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        if (e instanceof GetCredentialCancellationException) {
                            erro("cancelado", "");
                        } else if (e instanceof NoCredentialException) {
                            // String.valueOf turns a null message into the text "null" instead of
                            // failing.
                            erro("sem_conta", String.valueOf(e.getMessage()));
                        } else {
                            // If the message begins with "10:", the joined text contains ": 10:"
                            // and the error is reported as "config". A null message gives
                            // "ClassName: null". The lowercase check also looks at the class name.
                            String msg = e.getClass().getSimpleName()
                                    + ": " + e.getMessage();
                            /* "10:" ou "developer" na mensagem indica
                               problema de configuração do OAuth. */
                            boolean config = msg.contains(": 10:")
                                    || msg.toLowerCase().contains("developer");
                            erro(config ? "config" : "falha", msg);
                        }
                    }
                }));
    }

    /** Limpa o estado de credencial guardado. */
    @UsedByGodot
    public void sair() {
        Activity act = getActivity();
        // With no activity, this returns without any signal, whereas entrar reports "sem
        // activity".
        if (act == null) return;
        CredentialManager cm = CredentialManager.create(act);
        // Both callbacks are empty, so the game never learns whether the clear worked.
        cm.clearCredentialStateAsync(
                new ClearCredentialStateRequest(),
                new CancellationSignal(),
                executor,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void v) { }
                    @Override
                    public void onError(ClearCredentialException e) { }
                });
    }

    private void erro(String codigo, String mensagem) {
        // Every error path in this class ends here, so erro is safe to call from the caller's
        // thread or the executor.
        runOnRenderThread(() -> emitSignal("erro", codigo, mensagem));
    }
}
