/*
 * Stand-in for Play services' credential provider, the sign-in service behind Credential Manager:
 * the device's Google account gets an unsigned ID token; another project's client id, error 10.
 */
package androidx.credentials.playservices;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialUnknownException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class CredentialProviderPlayServicesImpl implements CredentialProvider {

    public CredentialProviderPlayServicesImpl(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always true here, while the library's provider reports whether Google Play services is
        // usable on the device.
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // Only the first option is read, and it is cast to GetSignInWithGoogleOption; the real
        // provider also serves GetGoogleIdOption and password requests.
        String client = ((GetSignInWithGoogleOption) request.getCredentialOptions().get(0))
                .getServerClientId();
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        int id = context.getResources().getIdentifier(
                "gcm_defaultSenderId", "string", context.getPackageName());
        String project = id == 0 ? "" : context.getString(id);
        if (accounts.length == 0) {
            executor.execute(() -> callback.onError(new NoCredentialException("No Google account")));
        } else if (!client.startsWith(project + "-")
                || !client.endsWith(".apps.googleusercontent.com")) {
            executor.execute(() -> callback.onError(new GetCredentialUnknownException(
                    "10: DEVELOPER_ERROR, the client id is not of this app's project")));
        } else {
            String email = accounts[0].name;
            String payload = new JSONObject(Map.of("iss", "https://accounts.google.com",
                    "aud", client, "email", email,
                    "sub", UUID.nameUUIDFromBytes(email.getBytes()).toString())).toString();
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                    .setId(email)
                    .setIdToken(b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes())
                            + "." + b64.encodeToString(payload.getBytes()) + ".")
                    .build();
            executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
        }
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Reports success without touching any state, whereas the real provider signs out of Play
        // services' stored sign-in.
        executor.execute(() -> callback.onResult(null));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> cb) {
        // Every create request fails here, while the real provider can save passwords and
        // passkeys.
        executor.execute(() -> cb.onError(new CreateCredentialUnsupportedException("Unsupported")));
    }
}
