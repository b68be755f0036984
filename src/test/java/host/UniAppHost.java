package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.app.uniplugin.NativePageActivity;
import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the uni-app runtime's part, under Robolectric, for the host example and the tests: on an
 * activity whose content view is a ViewGroup, it starts each hook and creates each module of the
 * plug-in config, then creates the svga_player_view component and adds its view.
 */
public class UniAppHost {
    public final Activity activity;
    public final UniSDKInstance instance;
    public final Map<String, UniModule> modules = new HashMap<>();
    public final UniComponent<?> component;

    public UniAppHost() throws Exception {
        // Frames come at the display's pace, as on a device, so that endless playback can be idled.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        instance = new UniSDKInstance(activity);
        // The config path is relative to the working directory, so runs must start from the module
        // root.
        String config = new String(Files.readAllBytes(Paths.get("src/main/assets/dcloud_uniplugins.json")), StandardCharsets.UTF_8);
        for (JSONObject plugin : JSON.parseObject(config).getJSONArray("nativePlugins").toJavaList(JSONObject.class)) {
            // Hooks start before the component lookup below, because the hook is what registers
            // svga_player_view.
            if (plugin.containsKey("hooksClass")) {
                UniAppHookProxy hook = (UniAppHookProxy) Class.forName(plugin.getString("hooksClass")).getConstructor().newInstance();
                hook.onCreate(activity.getApplication());
            }
            for (JSONObject declared : plugin.getJSONArray("plugins").toJavaList(JSONObject.class)) {
                UniModule module = (UniModule) Class.forName(declared.getString("class")).getConstructor().newInstance();
                // Set directly, as the runtime would, before any module call.
                module.mUniSDKInstance = instance;
                // Modules are keyed by their declared name, which tests use to look them up.
                modules.put(declared.getString("name"), module);
            }
        }
        component = UniSDKEngine.getComponent("svga_player_view")
                .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                .newInstance(instance, new AbsVContainer(), new AbsComponentData());
        // Builds the host view, and in doing so fires onViewCreated on the instance.
        component.createViewImpl();
        page.addView(component.getHostView());
    }

    /**
     * Runs the main looper for that long, one frame of ten milliseconds at a time.
     */
    public static void play(long millis) {
        for (long played = 0; played < millis; played += 10) {
            // The last step idles only what is left: play(25) idles 10, 10 and 5 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - played)));
        }
    }

    /**
     * Opens the native page that a module started for a result, taps its text, and hands the result
     * to every module, as the runtime does with the activity's results.
     */
    public NativePageActivity tapNativePage() {
        // Takes the started intent off the queue, so each call handles the next page started.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        NativePageActivity nativePage = Robolectric.buildActivity(NativePageActivity.class, started.intent).setup().get();
        ViewGroup content = nativePage.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
        Intent result = shadowOf(nativePage).getResultIntent();
        // Every module gets the result, so each must ignore request codes that are not its own.
        for (UniModule module : modules.values()) {
            module.onActivityResult(started.requestCode, shadowOf(nativePage).getResultCode(), result);
        }
        return nativePage;
    }
}
