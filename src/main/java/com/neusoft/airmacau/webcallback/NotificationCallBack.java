/*
 * Gives a web page notification control through a JavaScript interface mounted as
 * "nNotificationInterface", taking and returning JSON strings. checkInNotification resolves an id
 * from the input and returns at once. It builds the flight check-in notification only when the
 * POST_NOTIFICATIONS result reaches a one-shot handler on the parent activity. After posting, it
 * stores the raw input under the tag or id, which getNotificationParams reads back, and drops
 * stored inputs whose notifications are no longer listed. cancelNotification cancels by id, tag or
 * both, and allNotificationIdTagList reports what NotificationUtil lists.
 */
package com.neusoft.airmacau.webcallback;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.neusoft.airmacau.activity.DynamicActivityResultHandlerActivity;
import com.neusoft.airmacau.activity.MainActivity;
import com.neusoft.airmacau.enums.CommonRequestCode;
import com.neusoft.airmacau.enums.ErrorCodeEnum;
import com.neusoft.airmacau.event.WebCallBackResultEvent;
import com.neusoft.airmacau.handlers.ActivityResultHandler;
import com.neusoft.airmacau.notifiers.FlightCheckInProgressNotifier;
import com.neusoft.airmacau.notifiers.NotificationUtil;
import com.neusoft.airmacau.utils.JsonUtil;
import com.neusoft.airmacau.utils.StorageManager;
import com.neusoft.airmacau.utils.StringUtil;
import com.orhanobut.logger.Logger;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class NotificationCallBack extends BaseWebCallback {

  /**
   * Storage group for cached check-in inputs; each key inside it is STORAGE_INPUT_CACHE_PREFIX
   * followed by a tag or a numeric id.
   */
  private static final String STORAGE_GROUP = "NOTIFICATION";
  private static final String STORAGE_INPUT_CACHE_PREFIX = "input-cache:";

  @Override
  public String getMountPoint() {
    return "nNotificationInterface";
  }

  /**
   * Serves as the Context for notifications and storage, and as the activity that receives the
   * permission-result handler.
   */
  protected DynamicActivityResultHandlerActivity parent;

  public NotificationCallBack(DynamicActivityResultHandlerActivity parent) {
    this.parent = parent;
  }

  @JavascriptInterface
  public String allNotificationIdTagList() {
    return JsonUtil.toJson(Map.of(
        "code", "0000",
        "data", NotificationUtil.notificationIdTagList(parent)
    ));
  }

  /**
   * Returns the raw input cached by checkInNotification, looking up the id first and then the tag,
   * or the literal string null when neither key is stored; when both are stored, the id entry
   * wins.
   */
  @JavascriptInterface
  public String getNotificationParams(String input){
    JsonObject json = JsonUtil.fromJson(input);
    // Either field is enough; only when both are missing is REQUIRED_PARAMS returned.
    if(!json.has("id") && !json.has("tag")){
      return JsonUtil.toJson(Map.of(
          "code", ErrorCodeEnum.REQUIRED_PARAMS.getCode(),
          "data", "id or tag is required"
      ));
    }
    Integer id = json.has("id") ? json.get("id").getAsInt():null;
    String tag = json.has("tag") ? json.get("tag").getAsString():null;
    // With no id, id+"" is the text "null", so the lookup uses the key input-cache:null; the tag
    // lookup below ends up at the same key when there is no tag.
    String result = this.getCachedInput(id+"");

    if(!StringUtil.isNullOrEmpty(result)){
      return result;
    }
    result = this.getCachedInput(tag);
    if(!StringUtil.isNullOrEmpty(result)){
      return result;
    }
    return "null";
  }

  /**
   * Cancels for whichever fields are present and reports SUCCESS after the calls.
   */
  @JavascriptInterface
  public String cancelNotification(String input) {
    JsonObject json = JsonUtil.fromJson(input);
    if(!json.has("id") && !json.has("tag")){
      return JsonUtil.toJson(Map.of(
          "code", ErrorCodeEnum.REQUIRED_PARAMS.getCode(),
          "data", "id or tag is required"
          ));
    }
    Integer id = json.has("id") ? json.get("id").getAsInt():null;
    String tag = json.has("tag") ? json.get("tag").getAsString():null;
    // With both fields all three calls run: the pair first, then the tag alone and the id alone;
    // with only id 12 just cancel(parent, 12) runs.
    if(id != null && tag != null){
      NotificationUtil.cancel(parent, id, tag);
    }
    if(tag != null){
      NotificationUtil.cancel(parent, tag);
    }
    if(id != null){
      NotificationUtil.cancel(parent, id);
    }

    return JsonUtil.toJson(Map.of(
        "code", ErrorCodeEnum.SUCCESS.getCode()
    ));
  }

  /**
   * The returned JSON only reports the resolved id; the notification itself is built later inside
   * post, and only if the permission handler sees a grant.
   */
  @JavascriptInterface
  public String checkInNotification(String input) {

    final JsonObject json = JsonUtil.fromJson(input);
    // Below Android 8.0 (API 26) it refuses before registering any handler or requesting any
    // permission.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
      return JsonUtil.toJson(Map.of(
          "code", ErrorCodeEnum.VERSION_TOO_LOWER.getCode()
      ));
    }

    // An explicit id beats the tag lookup; with tag "CI" matching shown ids [5, 7] the id becomes
    // 5, and with no id and no match it stays -1.
    int notificationId = -1;

    if(json.has("id")){
      notificationId = json.get("id").getAsInt();
    } else if (json.has("tag")) {
      var list = NotificationUtil.getNotificationIDByTag(parent, json.get("tag").getAsString());
      if( !list.isEmpty()){
        notificationId = list.get(0);
      }
    }

    final int id = notificationId;
    // Deferred to the permission handler; contentTitle and contentText are read without a has()
    // check, so they must be present in the input.
    Runnable post = () -> {
      Logger.d("Start Service");
      FlightCheckInProgressNotifier notifier  = new FlightCheckInProgressNotifier(parent)
          .setNotificationId(id)
          .setContentTitle(json.get("contentTitle").getAsString())
          .setContentText(json.get("contentText").getAsString());
      if(json.has("tag")){
        notifier.setTag(json.get("tag").getAsString());
      }
      if(json.has("subText")){
        notifier.setSubText(json.get("subText").getAsString());
      }
      // The countdown is switched off unless the flag is present and true, so an update without
      // the flag turns it off.
      if(json.has("enableChronometerCountDown") && json.get("enableChronometerCountDown").getAsBoolean()){
        notifier.enableChronometerCountDown();
      }else{
        notifier.disableChronometerCountDown();
      }

      if(json.has("enableLargeIcon") && json.get("enableLargeIcon").getAsBoolean()){
        notifier.enableLargeIcon();
      }

      if(json.has("when")){
        notifier.setWhen(json.get("when").getAsLong());
      }



      // Entries without title or type are skipped, types other than SCHEME and NONE add nothing,
      // and SCHEME entries also need a scheme field.
      if(json.has("actions") && json.get("actions").isJsonArray()) {
        JsonArray actions = json.get("actions").getAsJsonArray();
        for (JsonElement actionEl : actions) {
          JsonObject action = actionEl.getAsJsonObject();
          if(!action.has("title") || !action.has("type")){
            continue;
          }
          String title = action.get("title").getAsString();
          String type = action.get("type").getAsString();
          if("SCHEME".equals(type)){
            notifier.addAction(
                title,
                newSchemePendingIntent(action.get("scheme").getAsString())
            );
          }
          if("NONE".equals(type)){
            notifier.addAction(
                title,
                newNonePendingIntent()
            );
          }
        }
      }

      // Same type handling as the actions, applied to the tap on the notification body; without
      // contentAction no content intent is set here.
      if(json.has("contentAction") && json.get("contentAction").isJsonObject()) {
        JsonObject action = json.get("contentAction").getAsJsonObject();
        if(action.has("type")) {
          String type = action.get("type").getAsString();

          if ("SCHEME".equals(type)) {
            notifier.setContentIntent(
                newSchemePendingIntent(action.get("scheme").getAsString())
            );
          }
          if ("NONE".equals(type)) {
            notifier.setContentIntent(
                newNonePendingIntent()
            );
          }
        }
      }

      notifier.notifyOrUpdate();

      // The key is the tag when given, else the resolved id, so no tag and id 12 gives
      // input-cache:12. clearInputCache runs after notifyOrUpdate, so the newly posted
      // notification can already be in the list it checks against.
      cacheInput((json.has("tag")? json.get("tag").getAsString():id+""), input);
      clearInputCache();
    };

    // handle request permission
    parent.addActivityResultHandler(new ActivityResultHandler() {
      @Override
      public boolean canHandle(int requestCode) {
        return requestCode == CommonRequestCode.POST_NOTIFICATION.getCode();
      }

      @Override
      public void doHandle(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d("checkInNotification doHandle %s %s %s", requestCode, JsonUtil.toJson(permissions), JsonUtil.toJson(grantResults));
        // Only the first grant result is checked, because a single permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          post.run();
        } else {
          Logger.d("not grant");
          // The page is told only when it named a callback for the denial.
          if(!json.has("onPermissionDeniedFn")){
            return;
          }
          // The event carries only the callback name; no result is set on it.
          WebCallBackResultEvent event = new WebCallBackResultEvent();
          event.setCallback(json.get("onPermissionDeniedFn").getAsString());
          EventBus.getDefault().post(event);
        }
      }

      @Override
      public boolean once() {
        return true;
      }
    });


    // The permission is requested on every call, even when it is already granted. The notification
    // is posted only from the result handler. Below Android 13 the permission does not exist and
    // ActivityCompat drops the request unanswered, so the handler gets the app's notification
    // setting instead.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
      // Posted to the UI thread because @JavascriptInterface methods are called on a WebView
      // background thread.
      parent.runOnUiThread(() -> parent.onRequestPermissionsResult(CommonRequestCode.POST_NOTIFICATION.getCode(),
          new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{ContextCompat.checkSelfPermission(parent, Manifest.permission.POST_NOTIFICATIONS)}));
    } else {
      ActivityCompat.requestPermissions(parent, new String[]{Manifest.permission.POST_NOTIFICATIONS}, CommonRequestCode.POST_NOTIFICATION.getCode());
    }
    // Reports SUCCESS before the user answers; data.id is the resolved id, or -1 when none was
    // found.
    return JsonUtil.toJson(Map.of(
        "code", ErrorCodeEnum.SUCCESS.getCode(),
        "data", Map.of(
            "id", notificationId
        )
    ));
  }

  /**
   * Removes each cached input whose key, with the prefix stripped, equals neither the tag nor the
   * id of any listed notification; for example, input-cache:12 stays only while notification 12 is
   * listed.
   */
  private void clearInputCache(){
    StorageManager storage = new StorageManager(parent);
    var notificationIdTagList = NotificationUtil.notificationIdTagList(parent);
    for( var storedKey : storage.getKeySet(STORAGE_GROUP)){
      String key = storedKey.replaceAll(STORAGE_INPUT_CACHE_PREFIX, "");
      boolean match = notificationIdTagList.stream().anyMatch(nt -> key.equals(nt.getTag()) || String.valueOf(nt.getId()).equals(key) );
      if( !match){
        storage.remove(STORAGE_GROUP, storedKey);
      }
    }
  }

  private void cacheInput(String key, String value){
    new StorageManager(parent).putString(STORAGE_GROUP, STORAGE_INPUT_CACHE_PREFIX+key, value);
  }

  private String getCachedInput(String key){
    return new StorageManager(parent).getString(STORAGE_GROUP, STORAGE_INPUT_CACHE_PREFIX+key, null);
  }

  /**
   * The request code is the scheme's hashCode, so different schemes get separate PendingIntents,
   * while a repeated scheme reuses one whose extras FLAG_UPDATE_CURRENT replaces.
   */
  private PendingIntent newSchemePendingIntent(String scheme){
    Intent intent = NotificationUtil.newBaseNotificationIntent(parent, MainActivity.class);
    intent.putExtra("notificationType", "checkIn");
    intent.putExtra("processType", "scheme");
    intent.putExtra("scheme", scheme);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return PendingIntent.getActivity(parent, scheme.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /**
   * Request code 0 is used on each call, so every NONE action and NONE content intent maps to one
   * shared PendingIntent.
   */
  private PendingIntent newNonePendingIntent(){
    Intent intent = NotificationUtil.newBaseNotificationIntent(parent, MainActivity.class);
    intent.putExtra("notificationType", "checkIn");
    intent.putExtra("processType", "none");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return PendingIntent.getActivity(parent, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

}
