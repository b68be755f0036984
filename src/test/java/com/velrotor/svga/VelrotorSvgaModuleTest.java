/*
 * Drives the SVGA module as a page would, on a fresh UniAppHost for each test, and checks what its
 * callbacks answer and what the player views show. Player views are held by the
 * VelrotorSvgaManager singleton and licensing by the static ZMUtil.enable flag, so both are reset
 * after every test. Helpers build a small SVGA movie in memory, create a view and read its tag
 * from the first answer, and decode the movie before a playback test attaches its event callback.
 * Playback moves forward only as far as play or await runs the main looper, in 10 ms frames.
 */
package com.velrotor.svga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static host.UniAppHost.play;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.HttpResponseCache;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.sun.net.httpserver.HttpServer;
import com.velrotor.svga.util.ConvertUtil;
import com.velrotor.svga.util.ZMUtil;

import host.Answers;
import host.UniAppHost;

import io.dcloud.feature.uniapp.UniSDKEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VelrotorSvgaModuleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UniAppHost host;
    private VelrotorSvgaModule svga;

    @Before
    public void setUp() throws Exception {
        host = new UniAppHost();
        // Looked up by the name the plug-in config declares; the host has already given it the
        // host's UniSDKInstance.
        svga = (VelrotorSvgaModule) host.modules.get("VelrotorSvgaModule");
    }

    @After
    public void tearDown() {
        // The flag is static and outlives the test, so clearing it keeps licensed state out of the
        // next test; removing the views empties the shared manager.
        ZMUtil.enable = false;
        svga.removeAllSvgaPlayerViews();
    }

    /**
     * An SVGA 2 movie: a deflated MovieEntity whose MovieParams (field 2) has fps 10 and 5 frames.
     */
    static byte[] movie() throws IOException {
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        // Closing the stream finishes the deflate output before the bytes are read; reading them
        // earlier would give a cut-off movie.
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(new byte[]{0x12, 4, 0x18, 10, 0x20, 5});
        }
        return deflated.toByteArray();
    }

    static File movieFile(TemporaryFolder folder) throws IOException {
        // A new file in the rule's folder, deleted after the test, so each call gets its own path.
        File file = folder.newFile();
        Files.write(file.toPath(), movie());
        return file;
    }

    static void tap(View view) {
        // A down and an up at the same moment at point (1, 1) make one tap inside the view, with
        // no waiting, which the click areas turn into onClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private String create(String options) {
        Answers created = new Answers();
        svga.createSvgaPlayerView(JSON.parseObject(options), created);
        // The tag comes back as the first answer; when nothing is created that answer is null.
        return (String) created.answers.get(0);
    }

    /** Licensed, a player view with the made movie decoded, and its events on. */
    private String decoded(Answers events) throws Exception {
        ZMUtil.enable = true;
        String tag = create("{}");
        Answers decoded = new Answers();
        svga.decodeFromPath(tag, movieFile(folder).getPath(), decoded);
        assertEquals("onComplete", decoded.await(1, 5000).last().getString("type"));
        // The event callback is set only after decoding, so events holds playback events and not
        // the decode answer.
        svga.setSVGACallback(tag, events);
        return tag;
    }

    private VelrotorSvgaPlayerView view(String tag) {
        // Views are found through the manager singleton, so a removed view gives null here.
        return VelrotorSvgaManager.getInstance().getSvgaPlayerView(tag);
    }

    private SVGADrawable drawable(String tag) {
        // Null once the movie is cleared, which the later asserts rely on.
        return (SVGADrawable) view(tag).getSVGAImageView().getDrawable();
    }

    private boolean isAnimating(String tag) {
        Answers answer = new Answers();
        svga.isAnimating(tag, answer);
        // The Boolean is already there when isAnimating returns, with no looper run.
        return (Boolean) answer.answers.get(0);
    }

    @Test
    public void hookRegistersThePlayerComponent() {
        // UniAppHost ran each hooksClass from the plug-in config, and that hook registered the
        // component under this name.
        assertSame(VelrotorSvgaPlayerComponent.class, UniSDKEngine.getComponent("svga_player_view"));
    }

    @Test
    public void initAuthRefusesCodesThatAreNoKeyAndTheTrialToastShows() {
        // Each of these codes, null included, is refused.
        for (String code : Arrays.asList(null, "T1234", "Tabcdefghij", "tYWJjZGVmZ2hp", "xQUJDREVGR0hJSktMTU5PUA==xx")) {
            // The flag is set true before every code, yet getAuthState still answers false after
            // the refusal.
            ZMUtil.enable = true;
            Answers auth = new Answers();
            svga.initAuth(code, auth);
            assertEquals(Arrays.asList(false), auth.answers);
            Answers state = new Answers();
            svga.getAuthState(state);
            assertEquals(Arrays.asList(false), state.answers);
        }
        // With no code accepted, creating a view shows the trial toast.
        create("{}");
        assertEquals("感谢您试用此插件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enableSVGACacheInstallsTheResponseCache() throws Exception {
        svga.enableSVGACache(folder.newFolder().getPath(), 1024 * 1024);
        assertNotNull(HttpResponseCache.getInstalled());
        // delete uninstalls the cache and removes what it stored, so no installed cache carries
        // into later tests.
        HttpResponseCache.getInstalled().delete();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void playerViewsAreLaidOutFromOptionsAndRemoved() {
        // A height of -1 becomes MATCH_PARENT, and visible false gives INVISIBLE, which keeps the
        // view's space.
        String tag = create("{\"tag\": \"given\", \"width\": 100, \"height\": -1, \"marginLeft\": 10, \"visible\": false, \"alpha\": 0.5}");
        assertEquals("given", tag);
        View view = view(tag);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // At xhdpi one dp is two pixels: width 100 becomes 200 and marginLeft 10 becomes 20.
        assertEquals(200, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(20, params.leftMargin);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(0.5f, view.getAlpha(), 0.001f);
        String random = create("{\"backgroundColor\": \"#ff0000\", \"cornerRadius\": 4}");
        // Without a tag option the view gets a generated tag of 32 lowercase hex digits.
        assertTrue(random.matches("[0-9a-f]{32}"));
        Answers none = new Answers();
        // Null options create nothing and answer null.
        svga.createSvgaPlayerView(null, none);
        assertEquals(Arrays.asList((Object) null), none.answers);

        // The parent is read before removal, since a removed view no longer has one.
        ViewGroup container = (ViewGroup) view.getParent();
        svga.removeSvgaPlayerView(tag);
        assertNull(view(tag));
        assertEquals(-1, container.indexOfChild(view));
        create("{}");
        // removeAllSvgaPlayerViews and onActivityDestroy each leave the container with no
        // children.
        svga.removeAllSvgaPlayerViews();
        assertEquals(0, container.getChildCount());
        create("{}");
        svga.onActivityDestroy();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void decodeFromPathAnswersCompleteOrError() throws Exception {
        String tag = create("{}");
        Answers unlicensed = new Answers();
        svga.decodeFromPath(tag, movieFile(folder).getPath(), unlicensed);
        // Without the license flag there is no answer in 300 ms; await returns at its deadline
        // with the list still empty.
        assertTrue(unlicensed.await(1, 300).answers.isEmpty());

        ZMUtil.enable = true;
        Answers decoded = new Answers();
        svga.decodeFromPath(tag, movieFile(folder).getPath(), decoded);
        assertEquals("onComplete", decoded.await(1, 5000).last().getString("type"));
        Answers missing = new Answers();
        // A missing file is answered with onError at once, with no looper run, and the data names
        // the path.
        svga.decodeFromPath(tag, "/no/such.svga", missing);
        assertEquals("onError", missing.last().getString("type"));
        assertTrue(missing.last().getString("data").contains("/no/such.svga"));
        File notSvga = folder.newFile();
        Files.write(notSvga.toPath(), "not an svga".getBytes());
        Answers failed = new Answers();
        // A file that is not an SVGA movie fails only later, so this answer needs await.
        svga.decodeFromPath(tag, notSvga.getPath(), failed);
        assertEquals("onError", failed.await(1, 5000).last().getString("type"));
    }

    @Test
    public void decodeFromURLAnswersCompleteOrError() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /movie.svga is served; any other path gets the server's 404, which decodes as
        // onError.
        server.createContext("/movie.svga", exchange -> {
            byte[] body = movie();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ZMUtil.enable = true;
            String tag = create("{}");
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Answers decoded = new Answers();
            svga.decodeFromURL(tag, base + "/movie.svga", decoded);
            assertEquals("onComplete", decoded.await(1, 5000).last().getString("type"));
            Answers notFound = new Answers();
            svga.decodeFromURL(tag, base + "/missing.svga", notFound);
            assertEquals("onError", notFound.await(1, 5000).last().getString("type"));
            Answers malformed = new Answers();
            // A string with no scheme fails at once, and the data is the URL parser's message.
            svga.decodeFromURL(tag, "no url", malformed);
            assertEquals("onError", malformed.last().getString("type"));
            assertEquals("no protocol: no url", malformed.last().getString("data"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void playbackSendsEventsAndStopsAfterTheLoops() throws Exception {
        Answers events = new Answers();
        String tag = decoded(events);
        svga.setEnableStepCallback(tag, true);
        // At 10 fps a frame lasts 100 ms and the 5 frames take 500 ms, so two loops end within
        // 1000 ms, well inside the 2000 ms played.
        svga.setLoops(tag, 2);
        svga.startAnimation(tag, null);
        assertTrue(isAnimating(tag));
        play(2000);
        // The first loop steps through frames 0 to 4 in order.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), events.ofType("onStepFrame").subList(0, 5));
        // The first step is frame 0 of 5, reported as 0.2, one fifth.
        assertEquals(0.2, (Double) events.ofType("onStepPercentage").get(0), 0.001);
        // Two loops bring two onRepeat events.
        assertEquals(2, events.ofType("onRepeat").size());
        assertEquals("onFinished", events.last().getString("type"));
        // Events come through invokeAndKeepAlive, so one callback receives the whole run.
        assertTrue(events.keptAlive);
        assertFalse(isAnimating(tag));

        // With step callbacks off, 300 ms of playback, three frames, sends no onStepFrame.
        svga.setEnableStepCallback(tag, false);
        events.answers.clear();
        svga.startAnimation(tag, null);
        play(300);
        assertTrue(events.ofType("onStepFrame").isEmpty());

        // Three loops take 1500 ms; by 2200 ms, with the count set to 1 halfway, playback has
        // stopped.
        svga.setLoops(tag, 3);
        svga.startAnimation(tag, null);
        play(1200);
        svga.setLoops(tag, 1);
        play(1000);
        assertFalse(isAnimating(tag));
    }

    @Test
    public void playbackIsControlled() throws Exception {
        Answers events = new Answers();
        String tag = decoded(events);
        svga.setEnableStepCallback(tag, true);
        // The range is frames 1 and 2, played backwards; at 100 ms a frame, 350 ms gives 2, 1, 2,
        // 1, so the range repeats.
        svga.startAnimation(tag, JSON.parseObject("{\"location\": 1, \"length\": 2, \"reverse\": true}"));
        play(350);
        assertEquals(Arrays.asList(2, 1, 2, 1), events.ofType("onStepFrame"));
        // Pausing sends onPause at once and ends playback.
        svga.pauseAnimation(tag);
        assertEquals("onPause", events.last().getString("type"));
        assertFalse(isAnimating(tag));

        svga.setFillMode(tag, "forward");
        // A null range plays from frame 0, so 250 ms reaches frame 2, and fill mode forward keeps
        // that frame after stop.
        svga.startAnimation(tag, null);
        play(250);
        svga.stopAnimation(tag);
        assertEquals("onFinished", events.last().getString("type"));
        assertEquals(2, drawable(tag).getCurrentFrame());
        // The mode "other" goes back to frame 0 on stop.
        svga.setFillMode(tag, "other");
        svga.startAnimation(tag, null);
        play(250);
        svga.stopAnimation(tag);
        assertEquals(0, drawable(tag).getCurrentFrame());

        // With false, stepToFrame shows frame 3 without playing.
        svga.stepToFrame(tag, 3, false);
        assertEquals(3, drawable(tag).getCurrentFrame());
        assertFalse(isAnimating(tag));
        // 0.5 of 5 frames lands on frame 2, and true starts playback from there.
        svga.stepToPercentage(tag, 0.5, true);
        assertTrue(isAnimating(tag));
        assertEquals(2, drawable(tag).getCurrentFrame());
        // With clearsAfterStop on, stop takes the drawable off the image view.
        svga.setClearsAfterStop(tag, true);
        svga.stopAnimation(tag);
        assertNull(view(tag).getSVGAImageView().getDrawable());
        svga.startAnimation(tag, null);
        // clear takes the drawable off even right after a start.
        svga.clear(tag);
        assertNull(view(tag).getSVGAImageView().getDrawable());
    }

    @Test
    public void dynamicContentIsKeptPerKeyAndCleared() throws Exception {
        Answers events = new Answers();
        String tag = decoded(events);
        // The entity is read once, and every later assert looks through it, so the setters and the
        // clear must change this same object.
        SVGADynamicEntity dynamic = view(tag).getSVGADynamicEntity();
        // A scheme in upper case is still kept as an image URL.
        svga.setDynamicImage(tag, "HTTPS://example.test/a.png", "url");
        // A base64 bitmap from ConvertUtil is decoded and kept as a 4 by 3 image.
        svga.setDynamicImage(tag, ConvertUtil.convertBitmap(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)), "base64");
        // An empty string stores nothing under its key.
        svga.setDynamicImage(tag, "", "empty");
        assertEquals("HTTPS://example.test/a.png", dynamic.imageUrls.get("url"));
        assertEquals(4, dynamic.images.get("base64").getWidth());
        assertFalse(dynamic.images.containsKey("empty") || dynamic.imageUrls.containsKey("empty"));

        // LEFT in upper case and right in lower case are both matched, and an unknown align such
        // as top is centred.
        svga.setDynamicText(tag, JSON.parseObject("{\"text\": \"left\", \"align\": \"LEFT\", \"width\": 100, \"color\": \"#ff0000\", \"size\": 40}"), "left");
        svga.setDynamicText(tag, JSON.parseObject("{\"text\": \"right\", \"align\": \"right\", \"width\": 100, \"ellipsize\": \"middle\"}"), "right");
        svga.setDynamicText(tag, JSON.parseObject("{\"text\": \"other\", \"align\": \"top\", \"width\": 100}"), "other");
        StaticLayout left = dynamic.textLayouts.get("left");
        assertEquals("left", left.getText().toString());
        assertEquals(Layout.Alignment.ALIGN_NORMAL, left.getAlignment());
        assertEquals(Color.RED, left.getPaint().getColor());
        assertEquals(40f, left.getPaint().getTextSize(), 0.001f);
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, dynamic.textLayouts.get("right").getAlignment());
        // Without color and size the text is white at size 28.
        assertEquals(Color.WHITE, dynamic.textLayouts.get("right").getPaint().getColor());
        assertEquals(28f, dynamic.textLayouts.get("right").getPaint().getTextSize(), 0.001f);
        assertEquals(Layout.Alignment.ALIGN_CENTER, dynamic.textLayouts.get("other").getAlignment());

        // setHidden records true under its key.
        svga.setHidden(tag, true, "hidden");
        assertTrue(dynamic.hidden.get("hidden"));
        List<String> keys = Arrays.asList("button");
        svga.setClickArea(tag, keys);
        svga.startAnimation(tag, null);
        // The tap lands while the movie plays and is answered as a click on the key given to
        // setClickArea.
        tap(view(tag).getSVGAImageView());
        JSONObject click = events.last();
        assertEquals("onClick", click.getString("type"));
        assertEquals("button", click.getString("data"));

        // All five maps of the same entity are emptied.
        svga.clearDynamicObjects(tag);
        assertTrue(dynamic.hidden.isEmpty() && dynamic.imageUrls.isEmpty() && dynamic.images.isEmpty()
                && dynamic.textLayouts.isEmpty() && dynamic.clickAreas.isEmpty());
    }
}
