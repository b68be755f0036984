/*
 * Wraps an SVGAImageView that fills this frame, decodes an SVGA animation from a local file or a
 * URL, plays it, and forwards player events to a uni-app JS callback as JSON objects.
 * startAnimation does nothing until a decode has reported onComplete, because the drawable is
 * built from the entities that the parse stores. Events reach JS only after setSVGACallback
 * registers this view as the image view's click and playback listener. setLoops caps the repeats
 * counted in onRepeat, and setEnableStepCallback gates the per-frame events.
 */
package com.velrotor.svga;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAClickAreaListener;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.utils.SVGARange;
import com.velrotor.svga.util.CallbackUtil;
import com.velrotor.svga.util.ZMUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class VelrotorSvgaPlayerView extends FrameLayout implements SVGAClickAreaListener, SVGACallback {

    private SVGAImageView mSVGAImageView = null;
    /**
     * Long-lived JS callback for playback events, separate from the one-shot callbacks passed to
     * the decode methods.
     */
    private UniJSCallback mSVGACallback = null;
    private SVGAVideoEntity mSVGAVideoEntity = null;
    /**
     * Recreated empty on each successful decode, so edits made through getSVGADynamicEntity must
     * come after onComplete and before startAnimation to be drawn.
     */
    private SVGADynamicEntity mSVGADynamicEntity = null;
    /**
     * Defaults to false; when true, each frame sends two messages through onStep.
     */
    private boolean enableStepCallback = false;
    /**
     * Zero or negative applies no limit; a positive value stops playback after that many onRepeat
     * calls.
     */
    private int mLoopTotal = 0;
    /**
     * Repeats counted in the current run, reset by startAnimation and after stopping.
     */
    private int mLoopCount = 0;

    public VelrotorSvgaPlayerView(Context context) {
        this(context, null);
    }

    public VelrotorSvgaPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VelrotorSvgaPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSVGAImageView = new SVGAImageView(context);
        mSVGAImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(mSVGAImageView);
    }

    public SVGAImageView getSVGAImageView() {
        return mSVGAImageView;
    }

    public SVGADynamicEntity getSVGADynamicEntity() {
        return mSVGADynamicEntity;
    }

    /**
     * Reports "onComplete" or "onError" once to svgaCallback; a missing or unreadable file lands
     * in the catch and sends the exception message, while a parse failure sends no data.
     */
    public void decodeFromPath(String path, UniJSCallback svgaCallback) {
        if (!ZMUtil.enable) {
            return;
        }
        try {
            FileInputStream inputStream = new FileInputStream(new File(path));
            SVGAParser.Companion.shareParser().decodeFromInputStream(inputStream, path, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    // Replaces any earlier animation; a view already playing keeps its current
                    // drawable until startAnimation runs again.
                    mSVGAVideoEntity = svgaVideoEntity;
                    mSVGADynamicEntity = new SVGADynamicEntity();
                    CallbackUtil.onCallback("onComplete", null, svgaCallback);
                }

                @Override
                public void onError() {
                    CallbackUtil.onCallback("onError", null, svgaCallback);
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
            CallbackUtil.onCallback("onError", e.getMessage(), svgaCallback);
        }
    }

    public void decodeFromURL(String url, UniJSCallback svgaCallback) {
        if (!ZMUtil.enable) {
            return;
        }
        try {
            // Only a malformed URL is reported synchronously here; download and parse failures
            // arrive later through onError.
            SVGAParser.Companion.shareParser().decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    mSVGAVideoEntity = svgaVideoEntity;
                    mSVGADynamicEntity = new SVGADynamicEntity();
                    CallbackUtil.onCallback("onComplete", null, svgaCallback);
                }

                @Override
                public void onError() {
                    CallbackUtil.onCallback("onError", null, svgaCallback);
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
            CallbackUtil.onCallback("onError", e.getMessage(), svgaCallback);
        }
    }

    public void setSVGACallback(UniJSCallback svgaCallback) {
        if (!ZMUtil.enable) {
            return;
        }
        this.mSVGACallback = svgaCallback;
        // Registers this view for both key clicks and playback events; without this call
        // mSVGACallback is never used.
        this.mSVGAImageView.setOnAnimKeyClickListener(this);
        this.mSVGAImageView.setCallback(this);
    }

    public void setEnableStepCallback(boolean enableStepCallback) {
        this.enableStepCallback = enableStepCallback;
    }

    public void setLoops(int totalLoops) {
        this.mLoopTotal = totalLoops;
    }

    /**
     * Example: {"location":10,"length":20,"reverse":true} builds SVGARange(10, 20) and plays it
     * reversed; a range holding only "reverse" plays the whole animation, since svgaRange stays
     * null.
     */
    public void startAnimation(JSONObject range) {
        // Reset before the guard, so even a start that returns early clears the loop count.
        this.mLoopCount = 0;
        if (mSVGAVideoEntity == null || mSVGADynamicEntity == null || !ZMUtil.enable) {
            return;
        }

        // A new drawable is built on every start, picking up the current dynamic entity.
        SVGADrawable drawable = new SVGADrawable(mSVGAVideoEntity, mSVGADynamicEntity);
        mSVGAImageView.setImageDrawable(drawable);

        if (range != null) {
            SVGARange svgaRange = null;
            if (range.containsKey("location") && range.containsKey("length")) {
                int location = range.getIntValue("location");
                int length = range.getIntValue("length");
                svgaRange = new SVGARange(location, length);
            }
            // A missing "reverse" key reads as false.
            boolean reverse = range.getBooleanValue("reverse");
            this.mSVGAImageView.startAnimation(svgaRange, reverse);
        } else {
            this.mSVGAImageView.startAnimation();
        }
    }

    @Override
    public void onClick(String clickKey) {
        // Keep-alive invocations let the same JS callback fire for every event, not just once.
        CallbackUtil.onKeepAliveCallback("onClick", clickKey, this.mSVGACallback);
    }

    @Override
    public void onFinished() {
        CallbackUtil.onKeepAliveCallback("onFinished", null, this.mSVGACallback);
    }

    @Override
    public void onPause() {
        CallbackUtil.onKeepAliveCallback("onPause", null, this.mSVGACallback);
    }

    @Override
    public void onRepeat() {
        CallbackUtil.onKeepAliveCallback("onRepeat", null, this.mSVGACallback);
        // Stop once the requested number of loops has been played
        if (this.mLoopTotal > 0) {
            // With setLoops(3), the count reaches 3 on the third repeat and playback stops there.
            this.mLoopCount++;
            // Greater-or-equal, so a total lowered during playback still stops it.
            if (this.mLoopCount >= this.mLoopTotal) {
                this.mSVGAImageView.stopAnimation();
                this.mLoopCount = 0;
            }
        }
    }

    @Override
    public void onStep(int frame, double percentage) {
        if (this.enableStepCallback) {
            // Frame and percentage go out as two separate messages, "onStepFrame" then
            // "onStepPercentage".
            CallbackUtil.onKeepAliveCallback("onStepFrame", frame, this.mSVGACallback);
            CallbackUtil.onKeepAliveCallback("onStepPercentage", percentage, this.mSVGACallback);
        }
    }
}
