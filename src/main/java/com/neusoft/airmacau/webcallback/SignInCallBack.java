/*
 * Offers Google and Facebook sign-in to a web page through a JavaScript interface mounted as
 * "nSignInInterface". Both methods read callbackFn from the input, start the sign-in and return
 * nothing. The outcome arrives later as a WebCallBackResultEvent posted on EventBus, holding JSON
 * with code and data. The code is 1 for success, -1 when Google finds no credential, -2 when the
 * user cancels and -3 for other errors. Facebook login needs the parent to be a
 * DynamicActivityResultHandlerActivity, because its result returns through a one-shot
 * activity-result handler that feeds the Facebook CallbackManager.
 */
package com.neusoft.airmacau.webcallback;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.NoCredentialException;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.neusoft.airmacau.activity.DynamicActivityResultHandlerActivity;
import com.neusoft.airmacau.event.WebCallBackResultEvent;
import com.neusoft.airmacau.handlers.ActivityResultHandler;
import com.neusoft.airmacau.utils.FutureExceptionUtil;
import com.neusoft.airmacau.utils.GoogleSignInUtil;
import com.neusoft.airmacau.utils.JsonUtil;
import com.neusoft.airmacau.webcallback.model.FacebookSignInResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;

import org.greenrobot.eventbus.EventBus;

public class SignInCallBack extends BaseWebCallback {

  @Override
  public String getMountPoint() {
    return "nSignInInterface";
  }
  /**
   * Used as the sign-in context; facebook also casts it to register its result handler.
   */
  protected Activity parent;

  public SignInCallBack(Activity parent) {
    this.parent = parent;
  }


  /**
   * Builds the result in a HashMap, which, unlike Map.of, accepts a null data value such as an
   * exception that has no message.
   */
  private String makeResultJsonStr(int code, Object data) {
    var resultMap = new HashMap<String, Object>();
    resultMap.put("code", code);
    resultMap.put("data", data);
    return JsonUtil.toJson(resultMap);
  }

  @JavascriptInterface
  public void google(String input) {
    final JsonObject json = JsonUtil.fromJson(input);
    WebCallBackResultEvent event = new WebCallBackResultEvent();
    event.setResultType(WebCallBackResultEvent.ResultType.Object);
    // callbackFn is required here; it names the page function that the posted event targets.
    event.setCallback(json.get("callbackFn").getAsString());
    // exceptionally turns each failure into a coded result and returns null, so whenComplete sees
    // a normal completion and posts the event on both success and failure.
    GoogleSignInUtil.signIn(parent).thenAccept(x -> {
      event.setResult(makeResultJsonStr(1, x));
    }).exceptionally(ex -> {
      var e = FutureExceptionUtil.unwrap(ex);
      if (e instanceof NoCredentialException) {
        event.setResult(makeResultJsonStr(-1, e.getMessage()));
      } else if (e instanceof GetCredentialCancellationException) {
        //  -2 user canceled
        event.setResult(makeResultJsonStr(-2, e.getMessage()));
      } else {
        //  -3 other
        event.setResult(makeResultJsonStr(-3, e.getMessage()));
      }
      return null;
    }).whenComplete((x, e) -> {
      EventBus.getDefault().post(event);
    });
  }

  @JavascriptInterface
  public void facebook(String input) {

    // Without a handler-capable activity no result can come back, so it returns without posting an
    // event and the page callback is not called.
    if (!(parent instanceof DynamicActivityResultHandlerActivity)) {
      Log.d("js facebook", "js facebook: parent is not DynamicActivityResultHandlerActivity");
      return;
    }
    // Any current session is logged out first, so each call shows a login again instead of reusing
    // the existing token.
    if (AccessToken.getCurrentAccessToken() != null) {
      Log.d("js facebook", "AccessToken.getCurrentAccessToken() != null. log out");
      LoginManager.getInstance().logOut();
    }

    final JsonObject json = JsonUtil.fromJson(input);
    WebCallBackResultEvent event = new WebCallBackResultEvent();
    event.setResultType(WebCallBackResultEvent.ResultType.Object);
    event.setCallback(json.get("callbackFn").getAsString());

    // Create a CallbackManager to handle the login responses.
    CallbackManager fbCallbackManager = CallbackManager.Factory.create();

    // Completed by whichever FacebookCallback method fires; its whenComplete then posts the event
    // and unregisters this callback manager so later logins do not reach it.
    CompletableFuture<Object> future = new CompletableFuture<>();
    future.whenComplete((x, e) -> {
      EventBus.getDefault().post(event);
      LoginManager.getInstance().unregisterCallback(fbCallbackManager);
    });


    LoginManager.getInstance().registerCallback(fbCallbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            Log.d("js facebook", "facebook login onSuccess");
            // On success the page receives only the access token string, wrapped in
            // FacebookSignInResult.
            event.setResult(
                makeResultJsonStr(1, new FacebookSignInResult(loginResult.getAccessToken().getToken())));
            future.complete(null);
          }

          @Override
          public void onCancel() {
            Log.d("js facebook", "facebook login canceled");
            event.setResult(makeResultJsonStr(-2, "User canceled"));
            future.complete(null);
          }

          @Override
          public void onError(FacebookException error) {
            Log.e("js facebook", "facebook login error: " + error.getMessage(), error);
            event.setResult(makeResultJsonStr(-3, error.getMessage()));
            future.complete(null);
          }
        });

    ((DynamicActivityResultHandlerActivity) this.parent).addActivityResultHandler(
        new ActivityResultHandler() {
          @Override
          public boolean canHandle(int requestCode, int resultCode, Intent data) {
            // Hands each result to the Facebook CallbackManager and claims only those it consumes,
            // leaving other request codes to other handlers.
            if (fbCallbackManager.onActivityResult(requestCode, resultCode, data)) {
              Log.i("js facebook",
                  String.format("onActivityResult facebook login result: %s, %s", requestCode,
                      resultCode));
              return true;
            }
            return false;
          }

          @Override
          public boolean once() {
            return true;
          }
        });
    // NATIVE_WITH_FALLBACK logs in through the installed Facebook app when present and falls back
    // to a web login otherwise; the read permissions asked for are public_profile and email.
    LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
    LoginManager.getInstance()
        .logInWithReadPermissions(
            parent, Arrays.asList("public_profile", "email"));
  }
}
