/*
 * Lets a page open NativePageActivity and get back the string it returns. openNativePage keeps the
 * callback and starts the activity with REQUEST_CODE. onActivityResult answers that kept callback
 * with the "respond" extra, and hands any other result to the superclass.
 */
package io.dcloud.app.uniplugin;

import android.app.Activity;
import android.content.Intent;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Opens NativePageActivity and hands the value it returns back to the page.
 */
public class TestModule extends UniModule {
    public static int REQUEST_CODE = 1000;

    private UniJSCallback mCallback = null;

    @UniJSMethod(uiThread = true)
    public void openNativePage(UniJSCallback callback) {
        // If the context is not an Activity, nothing starts and the callback is never answered.
        if (mUniSDKInstance.getContext() instanceof Activity) {
            mCallback = callback;
            Intent intent = new Intent(mUniSDKInstance.getContext(), NativePageActivity.class);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            if (mCallback != null) {
                mCallback.invoke(data.getStringExtra("respond"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
