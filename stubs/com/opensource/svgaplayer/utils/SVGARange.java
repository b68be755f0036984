package com.opensource.svgaplayer.utils;

/**
 * Stand-in for the SVGA player's range of frames: length frames from location on.
 */
public class SVGARange {
    private final int location;
    private final int length;

    public SVGARange(int location, int length) {
        this.location = location;
        this.length = length;
    }

    public int getLocation() {
        return location;
    }

    public int getLength() {
        return length;
    }
}
