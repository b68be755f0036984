/*
 * Shows SVGA player views over an activity through one shared manager. On the first create call,
 * the manager attaches a full-screen FrameLayout to the activity's root view. Each player view is
 * added to that container, laid out from JSON options and stored under a tag. Later lookups and
 * removals go through that tag.
 */
package com.velrotor.svga;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.velrotor.svga.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

public class VelrotorSvgaManager {
    /**
     * Created by the first createSvgaPlayerView call and then kept, even after every view is
     * removed, so it stays attached to the root view of the activity that created it.
     */
    private FrameLayout mSvgaContainer = null;
    private Map<String, VelrotorSvgaPlayerView> mSvgaPlayerViewMap;
    private static VelrotorSvgaManager instance = null;

    private VelrotorSvgaManager() {
        mSvgaPlayerViewMap = new HashMap<>();
    }

    /**
     * Builds the one shared instance on the first call, and later calls return it.
     */
    public static VelrotorSvgaManager getInstance() {
        if (instance == null) {
            synchronized (VelrotorSvgaManager.class) {
                if (instance == null) {
                    instance = new VelrotorSvgaManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the tag the view is stored under, or null when options is null, though the container
     * is still created in that case. A missing or empty "tag" gets a random one from MD5Util.
     * Reusing a tag replaces the map entry, while the earlier view stays in the container.
     */
    public String createSvgaPlayerView(Activity activity, JSONObject options) {
        if (mSvgaContainer == null) {
            mSvgaContainer = new FrameLayout(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSvgaContainer.setLayoutParams(layoutParams);
            ViewGroup rootView = getRootView(activity);
            rootView.addView(mSvgaContainer);
        }
        if (options != null) {
            String tag = options.getString("tag");
            if (TextUtils.isEmpty(tag)) tag = MD5Util.random();
            VelrotorSvgaPlayerView velrotorSvgaPlayerView = new VelrotorSvgaPlayerView(activity);
            // The view has to join the FrameLayout before its params are read, so that
            // setViewLayoutParams can cast them to FrameLayout.LayoutParams.
            mSvgaContainer.addView(velrotorSvgaPlayerView);
            setViewLayoutParams(velrotorSvgaPlayerView, options);
            mSvgaPlayerViewMap.put(tag, velrotorSvgaPlayerView);
            return tag;
        }
        return null;
    }

    /**
     * Unknown tags are ignored. A found view means the container exists, because views are only
     * added after it is created.
     */
    public void removeSvgaPlayerView(String tag) {
        VelrotorSvgaPlayerView velrotorSvgaPlayerView = mSvgaPlayerViewMap.get(tag);
        if (velrotorSvgaPlayerView != null) {
            mSvgaContainer.removeView(velrotorSvgaPlayerView);
            mSvgaPlayerViewMap.remove(tag);
        }
    }

    /**
     * The empty container stays attached. The null check covers calls made before any view exists.
     */
    public void removeAllSvgaPlayerViews() {
        if (mSvgaContainer != null) {
            mSvgaContainer.removeAllViews();
        }
        mSvgaPlayerViewMap.clear();
    }

    public VelrotorSvgaPlayerView getSvgaPlayerView(String tag) {
        return mSvgaPlayerViewMap.get(tag);
    }

    /**
     * The activity must already have set its content view, because the first child of the content
     * frame is used.
     */
    private ViewGroup getRootView(Activity activity) {
        ViewGroup contentFrame = activity.findViewById(android.R.id.content);
        return (ViewGroup) contentFrame.getChildAt(0);
    }

    private void setViewLayoutParams(View view, JSONObject options) {
        if (view == null || options == null) return;
        Context context = view.getContext();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Non-negative values are treated as dp, so 100 at density 2.0 gives 200 px. Negative
        // values pass through unchanged, so -1 and -2 act as MATCH_PARENT and WRAP_CONTENT.
        if (options.containsKey("width")) {
            int value = options.getIntValue("width");
            layoutParams.width = value >= 0 ? dp2px(context, options.getFloatValue("width")) : value;
        }
        if (options.containsKey("height")) {
            int value = options.getIntValue("height");
            layoutParams.height = value >= 0 ? dp2px(context, options.getFloatValue("height")) : value;
        }
        if (options.containsKey("layoutGravity")) {
            layoutParams.gravity = options.getIntValue("layoutGravity");
        }
        if (options.containsKey("marginLeft")) {
            layoutParams.leftMargin = dp2px(context, options.getFloatValue("marginLeft"));
        }
        if (options.containsKey("marginTop")) {
            layoutParams.topMargin = dp2px(context, options.getFloatValue("marginTop"));
        }
        if (options.containsKey("marginRight")) {
            layoutParams.rightMargin = dp2px(context, options.getFloatValue("marginRight"));
        }
        if (options.containsKey("marginBottom")) {
            layoutParams.bottomMargin = dp2px(context, options.getFloatValue("marginBottom"));
        }
        view.setLayoutParams(layoutParams);
        // Any side missing from options keeps the view's current padding.
        int paddingLeft = options.containsKey("paddingLeft") ? dp2px(context, options.getFloatValue("paddingLeft")) : view.getPaddingLeft();
        int paddingTop = options.containsKey("paddingTop") ? dp2px(context, options.getFloatValue("paddingTop")) : view.getPaddingTop();
        int paddingRight = options.containsKey("paddingRight") ? dp2px(context, options.getFloatValue("paddingRight")) : view.getPaddingRight();
        int paddingBottom = options.containsKey("paddingBottom") ? dp2px(context, options.getFloatValue("paddingBottom")) : view.getPaddingBottom();
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        if (options.containsKey("visible")) {
            // False maps to INVISIBLE, so the view keeps its layout space.
            view.setVisibility(options.getBooleanValue("visible") ? View.VISIBLE : View.INVISIBLE);
        }
        if (options.containsKey("alpha")) {
            view.setAlpha(options.getFloatValue("alpha"));
        }
        // Corner radius and border are only applied with a background color. The border needs both
        // borderColor and borderWidth, and colors are strings read by Color.parseColor, such as
        // "#FF0000".
        if (options.containsKey("backgroundColor")) {
            GradientDrawable drawable = new GradientDrawable();
            if (options.containsKey("cornerRadius")) {
                drawable.setCornerRadius(dp2px(context, options.getFloatValue("cornerRadius")));
            }
            if (options.containsKey("borderColor") && options.containsKey("borderWidth")) {
                drawable.setStroke(dp2px(context, options.getFloatValue("borderWidth")), Color.parseColor(options.getString("borderColor")));
            }
            drawable.setColor(Color.parseColor(options.getString("backgroundColor")));
            view.setBackground(drawable);
        }
        if (options.containsKey("rotation")) {
            view.setRotation(options.getFloatValue("rotation"));
        }
        if (options.containsKey("rotationX")) {
            view.setRotationX(options.getFloatValue("rotationX"));
        }
        if (options.containsKey("rotationY")) {
            view.setRotationY(options.getFloatValue("rotationY"));
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    private int dp2px(Context context, float dpValue) {
        // The cast truncates, so 10.5 dp at density 1.5 gives 15.75, which becomes 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
