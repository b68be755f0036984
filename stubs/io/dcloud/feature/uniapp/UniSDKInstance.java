package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the uni-app runtime's page instance: it is made on the page's Context and keeps the
 * component events fired on the page, in order, for the page to read.
 */
public class UniSDKInstance {
    private final Context mContext;
    public final List<String> firedEvents = new ArrayList<>();

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
