/*
 * Exposes one method to uni-app script that returns this app's Hume SDK channel and version as a
 * two-key map through the callback.
 */
package io.dcloud.app.uniplugin;

import com.bytedance.hume.readapk.HumeSDK;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class HeadLines extends UniModule {
    /**
     * uiThread = true makes the call run on the UI thread, and the context comes from the module's
     * uni SDK instance.
     */
    @UniJSMethod(uiThread = true)
    public void getHumeSDK(UniJSCallback callback) {
        String channel = HumeSDK.getChannel(mUniSDKInstance.getContext());
        String version = HumeSDK.getVersion();
        Map<String, String> param = new HashMap<>();
        param.put("channel",channel);
        param.put("version",version);
        callback.invoke(param);
    }
}
