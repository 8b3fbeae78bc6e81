/*
 * Drives the "nSignInInterface" bridge for Google and Facebook sign-in. Each call names a page
 * function in callbackFn, and the result arrives there as a JSON object of code and data, read
 * back through calledWith. The codes asserted are 1 for success, -1 for no credential, -2 for
 * cancel and -3 for any other failure. Google goes through androidx.credentials with the framework
 * credential service switched off, so the library finds HostCredentialProvider among the package's
 * services, and that provider's static error field picks success or failure. Facebook starts the
 * SDK's login activity, and the test builds that activity's result and returns it.
 */
package com.neusoft.airmacau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.NoCredentialException;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neusoft.airmacau.webcallback.SignInCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;

public class SignInBridgeTest extends AppHost {

    private SignInCallBack signIn() {
        return bridge("nSignInInterface");
    }

    /**
     * Parses the argument of the last call to fn as a JSON object.
     */
    private static JsonObject answer(String fn) {
        return JsonParser.parseString(calledWith(fn)).getAsJsonObject();
    }

    /** The host's Google account provider, registered the way androidx.credentials looks providers up. */
    private void registerGoogleProvider(androidx.credentials.exceptions.GetCredentialException error) {
        // A null error makes the provider return a credential; any other value is thrown by the
        // provider as the sign-in failure.
        HostCredentialProvider.error = error;
        ServiceInfo service = new ServiceInfo();
        service.packageName = main.getPackageName();
        service.name = "com.host.CredentialProviderService";
        service.metaData = new Bundle();
        // androidx.credentials reads this metadata key to find the provider class of a service in
        // the app's own package.
        service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", HostCredentialProvider.class.getName());
        shadowOf(main.getPackageManager()).addOrUpdateService(service);
    }

    /** This host has no framework credential service: androidx.credentials looks in the manifest's services. */
    @Before
    public void withoutCredentialService() {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
    }

    @After
    public void forgetProvider() {
        // Static state outlives the test instance, so it is cleared after each test to keep an
        // error from carrying into the next.
        HostCredentialProvider.error = null;
    }

    @Test
    public void googleAnswersTokenNoCredentialOrCancel() {
        registerGoogleProvider(null);
        signIn().google("{\"callbackFn\":\"onGoogle\"}");
        idle();
        JsonObject success = answer("onGoogle");
        assertEquals(1, success.get("code").getAsInt());
        assertEquals("id-token-1", success.getAsJsonObject("data").get("idToken").getAsString());
        // The nonce reported to the page must equal the one the provider received in the request.
        assertEquals(HostCredentialProvider.askedNonce, success.getAsJsonObject("data").get("nonceStr").getAsString());

        HostCredentialProvider.error = new NoCredentialException();
        signIn().google("{\"callbackFn\":\"onGoogle\"}");
        idle();
        assertEquals(-1, answer("onGoogle").get("code").getAsInt());
        HostCredentialProvider.error = new GetCredentialCancellationException();
        signIn().google("{\"callbackFn\":\"onGoogle\"}");
        idle();
        assertEquals(-2, answer("onGoogle").get("code").getAsInt());
    }

    @Test
    public void googleWithoutAnyProviderIsAnOtherError() {
        // With no provider registered at all, the failure is reported as -3.
        signIn().google("{\"callbackFn\":\"onGoogle\"}");
        idle();
        assertEquals(-3, answer("onGoogle").get("code").getAsInt());
    }

    @Test
    public void facebookAnswersTheTokenOrTheCancel() {
        // The SDK initialises from this content provider, so it is set up before the first login
        // call.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.neusoft.airmacau.FacebookInitProvider");
        signIn().facebook("{\"callbackFn\":\"onFacebook\"}");
        Intent login = nextStarted();
        // The login activity carries its request in a bundle; it is read back to check the
        // requested permissions and to build a token and result that match it.
        LoginClient.Request request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        assertTrue(request.getPermissions().containsAll(List.of("public_profile", "email")));
        AccessToken token = new AccessToken("fb-token-1", request.getApplicationId(), "1001", request.getPermissions(),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        // The result goes back under the extra key the login fragment reads, and receiveResult
        // delivers it as the answer to the started login intent.
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.Companion.createTokenResult(request, token));
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, result);
        idle();
        JsonObject success = answer("onFacebook");
        assertEquals(1, success.get("code").getAsInt());
        assertEquals("fb-token-1", success.getAsJsonObject("data").get("accessToken").getAsString());

        signIn().facebook("{\"callbackFn\":\"onFacebook\"}");
        // Starting a new login is expected to clear the token stored by the first one.
        assertNull(AccessToken.getCurrentAccessToken());
        // A cancel with no data reaches the page as -2 with the message "User canceled".
        shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        idle();
        JsonObject cancel = answer("onFacebook");
        assertEquals(-2, cancel.get("code").getAsInt());
        assertEquals("User canceled", cancel.get("data").getAsString());
    }
}
