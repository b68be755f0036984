/*
 * Runs the whole plug-in once, from start to end, the way a page would use it, and prints every
 * call with its answers instead of asserting anything. Licensing and caching come first, then a
 * player view whose tag every later call uses. Decoding runs only for the inputs given, then one
 * second of playback, and last the two app modules, with the native page's answer coming through
 * tapNativePage.
 */
package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velrotor.svga.VelrotorSvgaModule;

import io.dcloud.app.uniplugin.HeadLines;
import io.dcloud.app.uniplugin.TestModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The host example: starts the plug-in as the uni-app runtime does and makes the calls a page
 * would, printing each call and what its callback got. Inputs, all optional: -Dauth (the
 * authorization code), -Doptions (the player view's options, JSON), -Dsvga (an SVGA file) and
 * -Durl (an SVGA URL).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void start() throws Exception {
        UniAppHost host = new UniAppHost();
        VelrotorSvgaModule svga = (VelrotorSvgaModule) host.modules.get("VelrotorSvgaModule");

        Answers auth = new Answers();
        // With no -Dauth the code is null.
        svga.initAuth(System.getProperty("auth"), auth);
        print("initAuth(" + System.getProperty("auth") + ")", auth);
        Answers state = new Answers();
        svga.getAuthState(state);
        print("getAuthState", state);
        File cache = Files.createTempDirectory("svga-cache").toFile();
        svga.enableSVGACache(cache.getPath(), 10 * 1024 * 1024);
        System.out.println("enableSVGACache(" + cache + ")");

        // Without -Doptions a 300 by 300 view is made.
        JSONObject options = JSON.parseObject(System.getProperty("options", "{\"width\": 300, \"height\": 300}"));
        Answers created = new Answers();
        svga.createSvgaPlayerView(options, created);
        String tag = (String) print("createSvgaPlayerView " + options, created).answers.get(0);
        // The latest toast, if creating the view showed one.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        if (System.getProperty("svga") != null) {
            Answers decoded = new Answers();
            svga.decodeFromPath(tag, System.getProperty("svga"), decoded);
            // Waits up to 5 seconds for the file's decode answer; the URL decode below gets 10.
            print("decodeFromPath " + System.getProperty("svga"), decoded.await(1, 5000));
        }
        if (System.getProperty("url") != null) {
            Answers decoded = new Answers();
            svga.decodeFromURL(tag, System.getProperty("url"), decoded);
            print("decodeFromURL " + System.getProperty("url"), decoded.await(1, 10000));
        }
        Answers events = new Answers();
        svga.setSVGACallback(tag, events);
        svga.startAnimation(tag, null);
        // One second of frames; the events gathered in that time are printed together.
        UniAppHost.play(1000);
        print("setSVGACallback, startAnimation", events);

        Answers hume = new Answers();
        ((HeadLines) host.modules.get("HeadLines")).getHumeSDK(hume);
        print("HeadLines.getHumeSDK", hume);

        Answers respond = new Answers();
        ((TestModule) host.modules.get("TestModule")).openNativePage(respond);
        // Taps the native page's text and hands its result to every module, so TestModule answers
        // with the respond text.
        host.tapNativePage();
        print("TestModule.openNativePage, tap", respond);
    }

    /**
     * Returns the same answers, so the caller can read the tag from what was printed.
     */
    private static Answers print(String call, Answers answers) {
        System.out.println(call + " -> " + answers.answers);
        return answers;
    }
}
