/*
 * Checks the svga_player_view component built by UniAppHost: it fires onViewCreated when its view
 * is made, and its tagless methods decode, play, answer isAnimating, report clicks and stop on its
 * own host view. It reuses the movie file and the tap helper from VelrotorSvgaModuleTest.
 */
package com.velrotor.svga;

import static host.UniAppHost.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velrotor.svga.util.ZMUtil;

import host.Answers;
import host.UniAppHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VelrotorSvgaPlayerComponentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // ZMUtil.enable is static, so it is cleared for the next test.
        ZMUtil.enable = false;
    }

    @Test
    public void componentFiresOnViewCreatedAndPlaysItsOwnView() throws Exception {
        UniAppHost host = new UniAppHost();
        VelrotorSvgaPlayerComponent component = (VelrotorSvgaPlayerComponent) host.component;
        // createViewImpl in the host fired onViewCreated, and nothing else yet.
        assertEquals(Arrays.asList("onViewCreated"), host.instance.firedEvents);

        ZMUtil.enable = true;
        Answers decoded = new Answers();
        component.decodeFromPath(VelrotorSvgaModuleTest.movieFile(folder).getPath(), decoded);
        assertEquals("onComplete", decoded.await(1, 5000).last().getString("type"));
        Answers events = new Answers();
        component.setSVGACallback(events);
        component.setEnableStepCallback(true);
        component.setClickArea(Arrays.asList("button"));
        component.startAnimation(null);
        play(250);
        // At 100 ms a frame, 250 ms of play reaches frames 0, 1 and 2.
        assertEquals(Arrays.asList(0, 1, 2), events.ofType("onStepFrame"));
        Answers animating = new Answers();
        component.isAnimating(animating);
        assertEquals(Arrays.asList(true), animating.answers);
        VelrotorSvgaModuleTest.tap(component.getHostView().getSVGAImageView());
        assertEquals(Arrays.asList("button"), events.ofType("onClick"));
        component.stopAnimation();
        assertEquals("onFinished", events.last().getString("type"));
        assertFalse(component.getHostView().getSVGAImageView().isAnimating());
        // The events callback was kept alive, so it got every event.
        assertTrue(events.keptAlive);
    }
}
