/*
 * Provides the same SVGA controls as a uni-app component placed in the page layout. Each call
 * targets the one VelrotorSvgaPlayerView this component hosts, instead of a view looked up by
 * uuid. The framework builds that view through initComponentHostView and then calls
 * createViewImpl, after which the page receives the "onViewCreated" event. Playback calls go to
 * the view's SVGAImageView, and dynamic-content calls go to its SVGADynamicEntity, which is
 * skipped when null. Option parsing follows the same rules as the uuid-based module.
 */
package com.velrotor.svga;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.velrotor.svga.util.ConvertUtil;
import com.velrotor.svga.util.ZMUtil;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.List;

public class VelrotorSvgaPlayerComponent extends UniComponent<VelrotorSvgaPlayerView> {
    public VelrotorSvgaPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public VelrotorSvgaPlayerView initComponentHostView(Context context) {
        VelrotorSvgaPlayerView velrotorSvgaPlayerView = new VelrotorSvgaPlayerView(context);
        // MATCH_PARENT in both directions makes the player fill the area its parent gives it.
        velrotorSvgaPlayerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return velrotorSvgaPlayerView;
    }

    @Override
    public void createViewImpl() {
        super.createViewImpl();
        // The event fires after super.createViewImpl, so the host view already exists when the
        // page handles it.
        fireEvent("onViewCreated");
    }

    /**************** 接口 ****************/

    @UniJSMethod()
    public void decodeFromPath(String path, UniJSCallback callback) {
        // There is no uuid lookup here: getHostView is used directly, and the callback is handed
        // to the view unchanged.
        ZMUtil.showAuthState(getContext());
        // 从文件加载 svga，需要自己处理文件
        this.getHostView().decodeFromPath(path, callback);
    }

    @UniJSMethod()
    public void decodeFromURL(String url, UniJSCallback callback) {
        ZMUtil.showAuthState(getContext());
        // 从 URL 加载 svga
        this.getHostView().decodeFromURL(url, callback);
    }

    @UniJSMethod()
    public void setEnableStepCallback(boolean enabled) {
        getHostView().setEnableStepCallback(enabled);
    }

    @UniJSMethod()
    public void setSVGACallback(UniJSCallback callback) {
        getHostView().setSVGACallback(callback);
    }

    /**
     * 设置播放停止后是否清除画面
     *
     * @param enabled 是否清除
     */
    @UniJSMethod()
    public void setClearsAfterStop(boolean enabled) {
        getHostView().getSVGAImageView().setClearsAfterStop(enabled);
    }

    /**
     * 设置填充模式
     *
     * @param mode 填充模式 backward：默认, stop 之后画面为初始位置; forward 画面停留在 stop 时刻
     */
    @UniJSMethod()
    public void setFillMode(String mode) {
        // Any mode other than "Forward" (case-insensitive), including null, selects Backward.
        getHostView().getSVGAImageView().setFillMode("Forward".equalsIgnoreCase(mode) ? SVGAImageView.FillMode.Forward : SVGAImageView.FillMode.Backward);
    }

    /**
     * 设置循环次数
     *
     * @param loops 循环次数
     */
    @UniJSMethod()
    public void setLoops(int loops) {
        getHostView().setLoops(loops);
    }

    /**
     * 是否正在播放
     *
     * @param callback 结果
     */
    @UniJSMethod()
    public void isAnimating(UniJSCallback callback) {
        // Read straight from the hosted image view. A null callback simply discards the result.
        Boolean isAnimating = getHostView().getSVGAImageView().isAnimating();
        if (callback != null) {
            callback.invoke(isAnimating);
        }
    }

    /**
     * 执行动画
     *
     * @param object 动画参数
     */
    @UniJSMethod()
    public void startAnimation(JSONObject object) {
        getHostView().startAnimation(object);
    }

    /**
     * 清除记录资源
     */
    @UniJSMethod()
    public void clear() {
        getHostView().getSVGAImageView().clear();
    }

    /**
     * 动画暂停
     */
    @UniJSMethod()
    public void pauseAnimation() {
        getHostView().getSVGAImageView().pauseAnimation();
    }

    /**
     * 动画停止
     */
    @UniJSMethod()
    public void stopAnimation() {
        getHostView().getSVGAImageView().stopAnimation();
    }

    /**
     * 停在某帧
     *
     * @param frame   帧数
     * @param andPlay 是否播放
     */
    @UniJSMethod()
    public void stepToFrame(int frame, boolean andPlay) {
        getHostView().getSVGAImageView().stepToFrame(frame, andPlay);
    }

    /**
     * 停在某个进度
     *
     * @param percentage 进度
     * @param andPlay    是否播放
     */
    @UniJSMethod()
    public void stepToPercentage(double percentage, boolean andPlay) {
        getHostView().getSVGAImageView().stepToPercentage(percentage, andPlay);
    }

    /**
     * 设置是否隐藏资源
     *
     * @param hidden 是否隐藏
     * @param forKey 资源对应的 key
     */
    @UniJSMethod()
    public void setHidden(boolean hidden, String forKey) {
        // A null entity drops the hidden flag without notice.
        SVGADynamicEntity dynamicEntity = getHostView().getSVGADynamicEntity();
        if (dynamicEntity != null) {
            dynamicEntity.setHidden(hidden, forKey);
        }
    }

    /**
     * 设置动态图像
     *
     * @param image  icon 可以为本地资源,也可以为url 资源
     * @param forKey 资源对应的 key
     */
    @UniJSMethod()
    public void setDynamicImage(String image, String forKey) {
        SVGADynamicEntity dynamicEntity = getHostView().getSVGADynamicEntity();
        if (dynamicEntity != null) {
            if (!TextUtils.isEmpty(image)) {
                // The scheme test lowercases first, so any case matches. A local value for which
                // ConvertUtil returns null leaves the key unchanged, and an empty or null image is
                // ignored before either path runs.
                if (image.toLowerCase().startsWith("http://") || image.toLowerCase().startsWith("https://")) {
                    dynamicEntity.setDynamicImage(image, forKey);
                } else {
                    Bitmap bitmap = ConvertUtil.convertToBitmap(image);
                    if (bitmap != null) {
                        dynamicEntity.setDynamicImage(bitmap, forKey);
                    }
                }
            }
        }
    }

    /**
     * 设置动态文本
     *
     * @param options {text, size, align, ellipsize, color, width, start, end}
     * @param forKey  资源对应的 key
     */
    @UniJSMethod()
    public void setDynamicText(JSONObject options, String forKey) {
        SVGADynamicEntity dynamicEntity = getHostView().getSVGADynamicEntity();
        if (dynamicEntity != null) {
            if (options != null) {
                String text = options.getString("text");
                TextPaint textPaint = createTextPaint(options);
                // Below API 23 only text, color and size take effect; align, ellipsize, width,
                // start and end need StaticLayout.Builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Absent start, end and width read as 0 through getIntValue. For text "Hi", a
                    // caller passes start 0 and end 2 to lay out both characters within width
                    // pixels.
                    StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, options.getIntValue("start"), options.getIntValue("end"), textPaint, options.getIntValue("width"));
                    builder.setText(text);
                    String align = options.getString("align");
                    // Case-insensitive "left" and "right" pick the normal and opposite alignments.
                    // Anything else, including a missing key, centers the text.
                    if ("left".equalsIgnoreCase(align)) {
                        builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                    } else if ("right".equalsIgnoreCase(align)) {
                        builder.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                    } else {
                        builder.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    }
                    // Runs only when the key exists. Values other than "start" and "middle" all
                    // truncate at the end.
                    if (options.containsKey("ellipsize")) {
                        String ellipsize = options.getString("ellipsize");
                        if ("start".equalsIgnoreCase(ellipsize)) {
                            builder.setEllipsize(TextUtils.TruncateAt.START);
                        } else if ("middle".equalsIgnoreCase(ellipsize)) {
                            builder.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        } else {
                            builder.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    }
                    dynamicEntity.setDynamicText(builder.build(), forKey);
                } else {
                    dynamicEntity.setDynamicText(text, textPaint, forKey);
                }
            }
        }
    }

    /**
     * 可点击的区域
     *
     * @param list 可点击区域
     */
    @UniJSMethod()
    public void setClickArea(List<String> list) {
        SVGADynamicEntity dynamicEntity = getHostView().getSVGADynamicEntity();
        if (dynamicEntity != null) {
            dynamicEntity.setClickArea(list);
        }
    }

    /**
     * 清除动态对象图并还原
     */
    @UniJSMethod()
    public void clearDynamicObjects() {
        SVGADynamicEntity dynamicEntity = getHostView().getSVGADynamicEntity();
        // Resets only the entity's dynamic content; image-view settings such as fill mode and
        // clears-after-stop stay as they were.
        if (dynamicEntity != null) {
            dynamicEntity.clearDynamicObjects();
        }
    }

    /**
     * With options present, color defaults to white and size to 28 pixels when their keys are
     * missing. A color string that Color.parseColor rejects throws IllegalArgumentException out of
     * setDynamicText.
     */
    private TextPaint createTextPaint(JSONObject options) {
        TextPaint textPaint = new TextPaint();
        if (options != null) {
            if (options.containsKey("color")) {
                textPaint.setColor(Color.parseColor(options.getString("color")));
            } else {
                textPaint.setColor(Color.WHITE);
            }
            if (options.containsKey("size")) {
                textPaint.setTextSize(options.getFloatValue("size"));
            } else {
                textPaint.setTextSize(28f);
            }
        }

        return textPaint;
    }
}
