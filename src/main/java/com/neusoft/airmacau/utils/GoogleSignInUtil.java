/*
 * Signs in with Google through CredentialManager and reports the outcome as a CompletableFuture.
 * signIn builds a request for a Google ID token, open to every account rather than only those that
 * already authorized the app, bound to a random UUID nonce. It starts the request asynchronously;
 * the callback runs on the activity's main executor and completes the future there.
 */
package com.neusoft.airmacau.utils;

import android.app.Activity;

import androidx.core.content.ContextCompat;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.neusoft.airmacau.webcallback.model.GoogleSignInResult;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Google sign-in through androidx.credentials' CredentialManager.
 */
public class GoogleSignInUtil {

    /** The web client id of the app's backend, which checks the ID token. */
    private static final String SERVER_CLIENT_ID = "000000000000-placeholder.apps.googleusercontent.com";

    /**
     * Asks for a Google ID token with a fresh nonce. Completes with the token and that nonce, or
     * exceptionally with the GetCredentialException the provider gave.
     */
    public static CompletableFuture<GoogleSignInResult> signIn(Activity activity) {
        CompletableFuture<GoogleSignInResult> future = new CompletableFuture<>();
        // A new nonce for each call goes into the request and back to the caller with the token,
        // so the server can match the token's nonce claim to this attempt.
        String nonce = UUID.randomUUID().toString();
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(SERVER_CLIENT_ID)
                .setNonce(nonce)
                .build();
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();
        // The null cancellation signal leaves no way to cancel from here; the future returns at
        // once, before any result arrives.
        CredentialManager.create(activity).getCredentialAsync(activity, request, null, ContextCompat.getMainExecutor(activity),
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        try {
                            GoogleSignInResult result = new GoogleSignInResult();
                            // createFrom throws when the credential's data is not a Google ID
                            // token, so that case also completes the future exceptionally rather
                            // than leaving it pending.
                            result.idToken = GoogleIdTokenCredential.createFrom(response.getCredential().getData()).getIdToken();
                            result.nonceStr = nonce;
                            future.complete(result);
                        } catch (RuntimeException e) {
                            future.completeExceptionally(e);
                        }
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        future.completeExceptionally(e);
                    }
                });
        return future;
    }
}
