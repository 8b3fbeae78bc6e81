/*
 * A credentials provider for the tests that never shows any UI. The test sets the static error to
 * make the next request fail, or leaves it null to get a fixed ID token. Either way, the nonce the
 * app asked with is kept in askedNonce for checking. The library builds the provider itself, so
 * tests and provider share only these statics.
 */
package com.neusoft.airmacau;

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
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

/**
 * The host's Google account provider (a sign-in service, not rebuilt): found by androidx.credentials
 * through a service's CREDENTIAL_PROVIDER_KEY meta-data, it answers with ERROR when set, otherwise
 * with an ID token for the nonce it was asked with.
 */
public class HostCredentialProvider implements CredentialProvider {
    /**
     * Stays set until a test clears it, so every request in between fails with it.
     */
    static GetCredentialException error;
    /**
     * Overwritten by each request, so only the nonce of the last one is kept.
     */
    static String askedNonce;

    /**
     * Keeps nothing from the context; all of its state lives in the statics.
     */
    public HostCredentialProvider(Context context) {
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // Takes the first credential option as a GetGoogleIdOption, so the app's request must put
        // the Google ID option first.
        askedNonce = ((GetGoogleIdOption) request.getCredentialOptions().get(0)).getNonce();
        if (error != null) {
            // Answers through the executor the library passed in, never on the caller's own stack.
            executor.execute(() -> callback.onError(error));
        } else {
            // A fixed token, "id-token-1", that tests can look for in what the app sends on.
            GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder().setId("traveller@example.com").setIdToken("id-token-1").build();
            executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
        }
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Reporting true lets the library pick this provider on a Robolectric device.
        return true;
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal, Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
    }
}
