/*
 * Opens a file chooser for a WebView page. onShowFileChooser keeps the WebView's callback and
 * starts an activity on the parent for a result, and getFilePathCallback lets the code that
 * receives that result reach the callback to deliver the chosen files.
 */
package com.neusoft.airmacau.activity.wvclient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.neusoft.airmacau.enums.CommonRequestCode;

public class MainWebChromeClient extends WebChromeClient {

    private Activity parent;

    private ValueCallback<Uri[]> mFilePathCallback = null;

    public MainWebChromeClient(Activity parent) {
        this.parent = parent;
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return mFilePathCallback;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.mFilePathCallback = filePathCallback;
        Intent intent = null;
        // With accept types, the chooser intent comes from the page's own parameters; with none or
        // an empty array, a generic picker for openable content of any MIME type is built instead.
        if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
            intent = fileChooserParams.createIntent();
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        }

        this.parent.startActivityForResult(intent, CommonRequestCode.WEBVIEW_FILE_CHOOSER.getCode());
        // Returning true tells the WebView the chooser is handled, so the kept callback must be
        // invoked later.
        return true;
    }
}
