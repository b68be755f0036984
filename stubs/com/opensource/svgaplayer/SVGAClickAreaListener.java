package com.opensource.svgaplayer;

/**
 * Stand-in for the SVGA player's listener of taps on a sprite's area, named by its key.
 */
public interface SVGAClickAreaListener {
    void onClick(String clickKey);
}
