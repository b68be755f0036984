/*
 * Exposes SVGA animation control to uni-app JavaScript as a module in which each player view is
 * addressed by a uuid string. createSvgaPlayerView asks the shared VelrotorSvgaManager singleton
 * to build a view and returns its uuid through the callback. Later calls pass that uuid back and
 * look the view up in the manager; each one does nothing when the view is not found. Playback
 * calls go to the view's SVGAImageView, while the hidden, image, text and click-area calls go to
 * its SVGADynamicEntity and are skipped when that entity is null. The authorization flag lives in
 * the static ZMUtil.enable, which initAuth sets and getAuthState reads.
 */
package com.velrotor.svga;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.velrotor.svga.util.ConvertUtil;
import com.velrotor.svga.util.ZMUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 *支持 svga 播放的 Module
 */
public class VelrotorSvgaModule extends UniModule {

    /**
     * Ties player-view cleanup to the activity lifecycle. After the base class handles
     * destruction, the manager singleton drops its views through the same call that the
     * JavaScript-facing removeAllSvgaPlayerViews makes.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // 移除所有 SVGAPlayerView
        VelrotorSvgaManager.getInstance().removeAllSvgaPlayerViews();
    }

    /**
     * 初始化授权码
     *
     * @param authorizationCode 授权码
     * @param callback        授权结果
     */
    @UniJSMethod
    public void initAuth(String authorizationCode, UniJSCallback callback) {
        // The check result is stored in the static ZMUtil.enable, so it is shared process-wide and
        // getAuthState can report it later. The callback receives the same boolean, and a null
        // callback still updates the flag.
        ZMUtil.enable = ZMUtil.checkAuth(mUniSDKInstance.getContext(), authorizationCode);
        if (callback != null) {
            callback.invoke(ZMUtil.enable);
        }
    }

    /**
     * 获取授权结果
     *
     * @param callback 授权结果
     */
    @UniJSMethod
    public void getAuthState(UniJSCallback callback) {
        // Reports whatever ZMUtil.enable holds at call time. Nothing is sent when callback is
        // null.
        if (callback != null) {
            callback.invoke(ZMUtil.enable);
        }
    }

    /**
     * 开启 SVGA 缓存
     *
     * @param dir  缓存路径
     * @param size 缓存大小
     */
    @UniJSMethod
    public void enableSVGACache(String dir, long size) {
        // HttpResponseCache.install sets a process-wide HTTP response cache in dir, holding at
        // most size bytes. An IOException is only printed, so the JavaScript caller receives no
        // signal that installation failed.
        try {
            File path = new File(dir);
            HttpResponseCache.install(path, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建SVGAPlayerView
     *
     * @param options  创建参数
     * @param callback 回调新建视图的唯一id
     */
    @UniJSMethod
    public void createSvgaPlayerView(JSONObject options, UniJSCallback callback) {
        // The view is created only when the instance context is an Activity. Otherwise neither the
        // manager nor the callback is called, so JavaScript never receives a uuid. The returned
        // uuid is the key that every uuid-taking method of this module expects.
        ZMUtil.showAuthState(mUniSDKInstance.getContext());
        if (mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            String uuid = VelrotorSvgaManager.getInstance().createSvgaPlayerView(activity, options);
            if (callback != null) {
                callback.invoke(uuid);
            }
        }
    }

    /**
     * 移除 SVGAView
     *
     * @param uuid 唯一id
     */
    @UniJSMethod
    public void removeSvgaPlayerView(String uuid) {
        VelrotorSvgaManager.getInstance().removeSvgaPlayerView(uuid);
    }

    /**
     * 移除所有的 SVGAView
     */
    @UniJSMethod
    public void removeAllSvgaPlayerViews() {
        VelrotorSvgaManager.getInstance().removeAllSvgaPlayerViews();
    }

    /**
     * 解码资源
     *
     * @param uuid     唯一id
     * @param filePath svga 文件地址
     */
    @UniJSMethod
    public void decodeFromPath(String uuid, String filePath, UniJSCallback callback) {
        // Follows the lookup pattern shared by the rest of this module: an unknown uuid silently
        // skips the call, and here the callback is then never invoked.
        ZMUtil.showAuthState(mUniSDKInstance.getContext());
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            svgaPlayerView.decodeFromPath(filePath, callback);
        }
    }

    /**
     * 加载 url 资源
     *
     * @param uuid      唯一id
     * @param remoteURL 资源地址
     */
    @UniJSMethod
    public void decodeFromURL(String uuid, String remoteURL, UniJSCallback callback) {
        // Same flow as decodeFromPath, but with a remote address. With an unknown uuid the
        // callback is not invoked here either.
        ZMUtil.showAuthState(mUniSDKInstance.getContext());
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            svgaPlayerView.decodeFromURL(remoteURL, callback);
        }
    }

    /**
     * 启用逐帧回调
     *
     * @param uuid    唯一id
     * @param enabled 是否启用
     */
    @UniJSMethod
    public void setEnableStepCallback(String uuid, boolean enabled) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            svgaPlayerView.setEnableStepCallback(enabled);
        }
    }

    /**
     * svga 播放状态回调
     *
     * @param uuid     唯一id
     * @param callback 状态回调
     */
    @UniJSMethod
    public void setSVGACallback(String uuid, UniJSCallback callback) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            svgaPlayerView.setSVGACallback(callback);
        }
    }

    /**
     * 设置播放停止后是否清除画面
     *
     * @param uuid    唯一id
     * @param enabled 是否清除
     */
    @UniJSMethod
    public void setClearsAfterStop(String uuid, boolean enabled) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            svgaPlayerView.getSVGAImageView().setClearsAfterStop(enabled);
        }
    }

    /**
     * 设置填充模式
     *
     * @param uuid 唯一id
     * @param mode 填充模式 backward：默认, stop 之后画面为初始位置; forward 画面停留在 stop 时刻
     */
    @UniJSMethod
    public void setFillMode(String uuid, String mode) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            // Only the string "Forward", compared case-insensitively, selects FillMode.Forward.
            // Any other value, including null or "backward", falls back to Backward.
            svgaPlayerView.getSVGAImageView().setFillMode("Forward".equalsIgnoreCase(mode) ? SVGAImageView.FillMode.Forward : SVGAImageView.FillMode.Backward);
        }
    }

    /**
     * 设置循环次数
     *
     * @param uuid  唯一id
     * @param loops 循环次数
     */
    @UniJSMethod
    public void setLoops(String uuid, int loops) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            svgaPlayerView.setLoops(loops);
        }
    }

    /**
     * 是否正在播放
     *
     * @param uuid     唯一id
     * @param callback 结果
     */
    @UniJSMethod
    public void isAnimating(String uuid, UniJSCallback callback) {
        // Starts as false, so an unknown uuid is reported as not animating rather than leaving the
        // callback uninvoked.
        Boolean isAnimating = false;
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            isAnimating = svgaPlayerView.getSVGAImageView().isAnimating();
        }
        if (callback != null) {
            callback.invoke(isAnimating);
        }
    }

    /**
     * 执行动画
     *
     * @param uuid   唯一id
     * @param object 动画参数
     */
    @UniJSMethod
    public void startAnimation(String uuid, JSONObject object) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            svgaPlayerView.startAnimation(object);
        }
    }

    /**
     * 清除记录资源
     *
     * @param uuid 唯一id
     */
    @UniJSMethod
    public void clear(String uuid) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            svgaPlayerView.getSVGAImageView().clear();
        }
    }

    /**
     * 动画暂停
     *
     * @param uuid 唯一id
     */
    @UniJSMethod
    public void pauseAnimation(String uuid) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            svgaPlayerView.getSVGAImageView().pauseAnimation();
        }

    }

    /**
     * 动画停止
     *
     * @param uuid 唯一id
     */
    @UniJSMethod
    public void stopAnimation(String uuid) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            svgaPlayerView.getSVGAImageView().stopAnimation();
        }
    }

    /**
     * 停在某帧
     *
     * @param uuid    唯一id
     * @param frame   帧数
     * @param andPlay 是否播放
     */
    @UniJSMethod
    public void stepToFrame(String uuid, int frame, boolean andPlay) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            svgaPlayerView.getSVGAImageView().stepToFrame(frame, andPlay);
        }
    }

    /**
     * 停在某个进度
     *
     * @param uuid       唯一id
     * @param percentage 进度
     * @param andPlay    是否播放
     */
    @UniJSMethod
    public void stepToPercentage(String uuid, double percentage, boolean andPlay) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            svgaPlayerView.getSVGAImageView().stepToPercentage(percentage, andPlay);
        }
    }

    /**
     * 设置是否隐藏资源
     *
     * @param uuid   唯一id
     * @param hidden 是否隐藏
     * @param forKey 资源对应的 key
     */
    @UniJSMethod
    public void setHidden(String uuid, boolean hidden, String forKey) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            // The entity comes from the player view and may be null; in that case the hidden flag
            // is dropped without notice.
            SVGADynamicEntity dynamicEntity = svgaPlayerView.getSVGADynamicEntity();
            if (dynamicEntity != null) {
                dynamicEntity.setHidden(hidden, forKey);
            }
        }
    }

    /**
     * 设置动态图像
     *
     * @param uuid   唯一id
     * @param image  icon 可以为本地资源,也可以为url 资源
     * @param forKey 资源对应的 key
     */
    @UniJSMethod
    public void setDynamicImage(String uuid, String image, String forKey) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            SVGADynamicEntity dynamicEntity = svgaPlayerView.getSVGADynamicEntity();
            if (dynamicEntity != null) {
                if (!TextUtils.isEmpty(image)) {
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
    }

    /**
     * 设置动态文本
     *
     * @param uuid    唯一id
     * @param options {text, size, align, ellipsize, color, width, start, end}
     * @param forKey  资源对应的 key
     */
    @UniJSMethod
    public void setDynamicText(String uuid, JSONObject options, String forKey) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            SVGADynamicEntity dynamicEntity = svgaPlayerView.getSVGADynamicEntity();
            if (dynamicEntity != null) {
                if (options != null) {
                    String text = options.getString("text");
                    TextPaint textPaint = createTextPaint(options);
                    // StaticLayout.Builder exists only from API 23 (M). Older devices therefore
                    // get the plain text-and-paint form, which applies no align, ellipsize, width,
                    // start or end.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // getIntValue returns 0 for absent keys, so start, end and width all
                        // default to 0. end is an exclusive index into text: for "Hello", start 0
                        // and end 5 lay out all five characters. width is the layout width in
                        // pixels.
                        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, options.getIntValue("start"), options.getIntValue("end"), textPaint, options.getIntValue("width"));
                        builder.setText(text);
                        String align = options.getString("align");
                        // "left" maps to ALIGN_NORMAL and "right" to ALIGN_OPPOSITE, both
                        // case-insensitively. Any other value, including a missing key, centers
                        // the text.
                        if ("left".equalsIgnoreCase(align)) {
                            builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                        } else if ("right".equalsIgnoreCase(align)) {
                            builder.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                        } else {
                            builder.setAlignment(Layout.Alignment.ALIGN_CENTER);
                        }
                        // Ellipsizing is set only when the key is present. "start" and "middle"
                        // select those modes; every other value, such as "end" or an empty string,
                        // truncates at the end.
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
    }

    /**
     * 可点击的区域
     *
     * @param uuid 唯一id
     * @param list 可点击区域
     */
    @UniJSMethod
    public void setClickArea(String uuid, List<String> list) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            SVGADynamicEntity dynamicEntity = svgaPlayerView.getSVGADynamicEntity();
            if (dynamicEntity != null) {
                dynamicEntity.setClickArea(list);
            }
        }
    }

    /**
     * 清除动态对象图并还原
     *
     * @param uuid 唯一id
     */
    @UniJSMethod
    public void clearDynamicObjects(String uuid) {
        VelrotorSvgaPlayerView svgaPlayerView = VelrotorSvgaManager.getInstance().getSvgaPlayerView(uuid);
        if (svgaPlayerView != null) {
            SVGADynamicEntity dynamicEntity = svgaPlayerView.getSVGADynamicEntity();
            if (dynamicEntity != null) {
                // Only the entity's dynamic objects are reset. Settings applied through the
                // SVGAImageView, such as fill mode and clears-after-stop, are left as they were.
                dynamicEntity.clearDynamicObjects();
            }
        }
    }

    /**
     * Builds the paint used by both branches of setDynamicText. Color.parseColor accepts forms
     * such as "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for strings it cannot
     * parse; without a color key the text is white. The size is in pixels and defaults to 28 when
     * absent. A null options object yields a paint with no color or size set.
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
