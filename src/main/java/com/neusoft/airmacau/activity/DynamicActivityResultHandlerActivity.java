package com.neusoft.airmacau.activity;

import android.content.Intent;

import com.neusoft.airmacau.base.BaseActivity;
import com.neusoft.airmacau.handlers.ActivityResultHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Hands activity and permission results to the handlers added at run time.
 */
public class DynamicActivityResultHandlerActivity extends BaseActivity {

    private final List<ActivityResultHandler> activityResultHandlers = new ArrayList<>();

    public void addActivityResultHandler(ActivityResultHandler handler) {
        activityResultHandlers.add(handler);
    }

    public void removeActivityResultHandler(ActivityResultHandler handler) {
        activityResultHandlers.remove(handler);
    }

    /**
     * Drops every handler whose canHandle(requestCode) is true.
     */
    public void removeActivityResultHandler(int requestCode) {
        activityResultHandlers.removeIf(handler -> handler.canHandle(requestCode));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatch(handler -> handler.canHandle(requestCode) || handler.canHandle(requestCode, resultCode, data),
                handler -> handler.doHandle(requestCode, resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dispatch(handler -> handler.canHandle(requestCode) || handler.canHandle(requestCode, permissions, grantResults),
                handler -> handler.doHandle(requestCode, permissions, grantResults));
    }

    /**
     * Hands a result to every handler that asks for it, dropping the once() ones afterwards. A copy
     * is walked, since handlers may remove themselves while being called.
     */
    private void dispatch(Predicate<ActivityResultHandler> asks, Consumer<ActivityResultHandler> handle) {
        for (ActivityResultHandler handler : new ArrayList<>(activityResultHandlers)) {
            if (asks.test(handler)) {
                handle.accept(handler);
                if (handler.once()) {
                    activityResultHandlers.remove(handler);
                }
            }
        }
    }
}
