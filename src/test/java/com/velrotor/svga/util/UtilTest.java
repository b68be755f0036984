/*
 * Checks the static helpers of ConvertUtil, MD5Util and CallbackUtil directly, with no host: JSON
 * to a Bundle and back, bitmaps to base64 and from files, MD5 hex and random ids, and how
 * callbacks are answered.
 */
package com.velrotor.svga.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Answers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void jsonGoesToABundleOfPrimitivesAndStringsAndBack() {
        JSONObject json = JSON.parseObject("{\"b\": true, \"i\": 7, \"l\": 10000000000, \"s\": \"x\", \"d\": 1.5, \"o\": {}, \"a\": [1]}");
        Bundle bundle = ConvertUtil.convertToBundle(json);
        // Only b, i, l and s are kept; the double, the object and the array are dropped, so the
        // round trip gives back just those four.
        assertEquals(4, bundle.size());
        assertTrue(bundle.getBoolean("b"));
        assertEquals(7, bundle.getInt("i"));
        // 10000000000 is beyond the int range, so it is stored as a long.
        assertEquals(10000000000L, bundle.getLong("l"));
        assertEquals("x", bundle.getString("s"));
        assertEquals(JSON.parseObject("{\"b\": true, \"i\": 7, \"l\": 10000000000, \"s\": \"x\"}"), ConvertUtil.convertBundle(bundle));
        // Null JSON gives an empty bundle, not null.
        assertEquals(0, ConvertUtil.convertToBundle(null).size());
    }

    @Test
    public void bitmapsGoToBase64AndBackAndAreReadFromImageFiles() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Bitmap decoded = ConvertUtil.convertToBitmap(ConvertUtil.convertBitmap(bitmap));
        assertEquals(4, decoded.getWidth());
        assertEquals(3, decoded.getHeight());
        // A file named with an upper-case .PNG extension is still read.
        File file = folder.newFile("image.PNG");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(4, ConvertUtil.convertToBitmap(file.getPath()).getWidth());
        // An empty path and a null bitmap each give null rather than throwing.
        assertNull(ConvertUtil.convertToBitmap(""));
        assertNull(ConvertUtil.convertBitmap(null));
    }

    @Test
    public void md5IsHexAndRandomIdsDiffer() {
        // This is the standard MD5 of "abc"; an empty string gives back an empty string, not a
        // digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc"));
        assertEquals("", MD5Util.md5(""));
        String random = MD5Util.random();
        assertTrue(random.matches("[0-9a-f]{32}"));
        assertTrue(!random.equals(MD5Util.random()));
    }

    @Test
    public void callbacksAnswerOnceOrKeepAlive() {
        Answers once = new Answers();
        // A number goes under code together with data; a string goes under type, and null data
        // adds no data key.
        CallbackUtil.onCallback(3, "data", once);
        CallbackUtil.onCallback("type", null, once);
        assertEquals(Arrays.asList(JSON.parseObject("{\"code\": 3, \"data\": \"data\"}"), JSON.parseObject("{\"type\": \"type\"}")), once.answers);
        assertTrue(!once.keptAlive);
        Answers alive = new Answers();
        // Null entries in the list are skipped and each other entry is answered, so alive gets two
        // answers.
        CallbackUtil.onKeepAliveCallbacks("type", 1, Arrays.asList(alive, null, alive));
        assertEquals(2, alive.answers.size());
        assertTrue(alive.keptAlive);
        // A null callback is ignored without an exception.
        CallbackUtil.onCallback("type", null, null);
    }
}
