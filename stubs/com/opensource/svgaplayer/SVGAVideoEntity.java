package com.opensource.svgaplayer;

/**
 * Stand-in for the SVGA player's decoded movie: only its frame rate and frame count, which is all
 * that the parser stand-in reads.
 */
public class SVGAVideoEntity {
    final int fps;
    final int frames;

    SVGAVideoEntity(int fps, int frames) {
        this.fps = fps;
        this.frames = frames;
    }
}
