/*
 * Setters only record each value under its key; the URL setter stores the address without fetching
 * it, whereas the library downloads that image and sets it as the key's bitmap.
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SVGA player's dynamic content: it keeps what it is given per sprite key, and
 * the keys whose areas can be tapped.
 */
public class SVGADynamicEntity {
    public final Map<String, Boolean> hidden = new HashMap<>();
    public final Map<String, String> imageUrls = new HashMap<>();
    public final Map<String, Bitmap> images = new HashMap<>();
    public final Map<String, StaticLayout> textLayouts = new HashMap<>();
    public final Map<String, String> texts = new HashMap<>();
    public final Map<String, TextPaint> textPaints = new HashMap<>();
    public final List<String> clickAreas = new ArrayList<>();

    public void setHidden(boolean value, String forKey) {
        hidden.put(forKey, value);
    }

    public void setDynamicImage(String url, String forKey) {
        imageUrls.put(forKey, url);
    }

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        images.put(forKey, bitmap);
    }

    public void setDynamicText(StaticLayout layoutText, String forKey) {
        textLayouts.put(forKey, layoutText);
    }

    public void setDynamicText(String text, TextPaint textPaint, String forKey) {
        texts.put(forKey, text);
        textPaints.put(forKey, textPaint);
    }

    public void setClickArea(List<String> clickKeys) {
        clickAreas.addAll(clickKeys);
    }

    public void clearDynamicObjects() {
        hidden.clear();
        imageUrls.clear();
        images.clear();
        textLayouts.clear();
        texts.clear();
        textPaints.clear();
        clickAreas.clear();
    }
}
