/*
 * Checks the two app modules through UniAppHost: HeadLines answers a map with channel and version,
 * and TestModule opens NativePageActivity for REQUEST_CODE and answers once with the text that
 * page returns.
 */
package io.dcloud.app.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import host.Answers;
import host.UniAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {

    @Test
    public void getHumeSDKAnswersChannelAndVersion() throws Exception {
        UniAppHost host = new UniAppHost();
        Answers answers = new Answers();
        ((HeadLines) host.modules.get("HeadLines")).getHumeSDK(answers);
        Map<?, ?> answer = (Map<?, ?>) answers.answers.get(0);
        // Under the test host the channel is an empty string and the version is not empty.
        assertEquals("", answer.get("channel"));
        assertTrue(!((String) answer.get("version")).isEmpty());
    }

    @Test
    public void nativePageReturnsItsRespondToTheCaller() throws Exception {
        UniAppHost host = new UniAppHost();
        TestModule testModule = (TestModule) host.modules.get("TestModule");
        Answers answers = new Answers();
        testModule.openNativePage(answers);
        ShadowActivity.IntentForResult started = shadowOf(host.activity).peekNextStartedActivityForResult();
        assertEquals(NativePageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(TestModule.REQUEST_CODE, started.requestCode);

        // Tapping the page's text finishes it and delivers its result to the modules.
        assertTrue(host.tapNativePage().isFinishing());
        assertEquals(Arrays.asList("我是原生页面"), answers.answers);
        // A result with another request code, or with the right code but no respond extra, goes to
        // the superclass and gives no second answer.
        testModule.onActivityResult(TestModule.REQUEST_CODE + 1, 0, new Intent().putExtra("respond", "other"));
        testModule.onActivityResult(TestModule.REQUEST_CODE, 0, new Intent());
        assertEquals(1, answers.answers.size());
    }
}
