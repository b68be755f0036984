/*
 * Hooks uni-app startup to register the SVGA player component as "svga_player_view" and set up the
 * shared SVGA parser; sub-process startup does nothing.
 */
package com.velrotor.svga;

import android.app.Application;

import com.opensource.svgaplayer.SVGAParser;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

public class VelrotorSvgaAppProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
        try {
            // 注册原生组件SVGAPlayerView
            UniSDKEngine.registerComponent("svga_player_view", VelrotorSvgaPlayerComponent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This still runs when registration throws, because that exception is only printed.
        SVGAParser.Companion.shareParser().init(application);
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
