package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for the ad-channel SDK, which reads the channel packed into the installed app. No
 * channel is packed into the app here, so the channel is empty.
 */
public class HumeSDK {
    private static final String VERSION = "1.0.0-stand-in";

    public static String getChannel(Context context) {
        return "";
    }

    public static String getVersion() {
        return VERSION;
    }
}
