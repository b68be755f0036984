/*
 * Packages an event name or numeric code, plus optional data, into a JSON object and sends it to
 * uni-app JS callbacks, either as a one-shot invoke or as a keep-alive invoke that can fire again.
 * Each method returns silently when its callback is null.
 */
package com.velrotor.svga.util;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

public class CallbackUtil {

    /**
     * Produces {"code": code}, adding a "data" key only when data is non-null.
     */
    public static void onCallback(int code, Object data, UniJSCallback callback) {
        if (callback == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("code", code);
        if (data != null) {
            object.put("data", data);
        }
        callback.invoke(object);
    }

    public static void onCallback(String type, Object data, UniJSCallback callback) {
        if (callback == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("type", type);
        if (data != null) {
            object.put("data", data);
        }
        callback.invoke(object);
    }

    public static void onKeepAliveCallback(String type, Object data, UniJSCallback callback) {
        if (callback == null) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("type", type);
        if (data != null) {
            object.put("data", data);
        }
        callback.invokeAndKeepAlive(object);
    }

    /**
     * A null or empty list sends nothing; null entries are skipped inside onKeepAliveCallback.
     */
    public static void onKeepAliveCallbacks(String type, Object data, List<UniJSCallback> callbacks) {
        if (callbacks == null || callbacks.size() <= 0) {
            return;
        }
        for (UniJSCallback callback: callbacks) {
            onKeepAliveCallback(type, data, callback);
        }
    }

}
