/*
 * Playback has no loop-count setting and always repeats until paused or stopped, where the library
 * takes a loops value and, when it is positive, plays only that many times.
 */
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.opensource.svgaplayer.utils.SVGARange;

/**
 * Stand-in for the SVGA player's view. No renderer is rebuilt here: it keeps the frame clock of the
 * SVGADrawable set on it, playing its frames at the movie's fps and reporting each step, repeat,
 * pause, stop and tap; with no sprites drawn, the whole view stands for each clickable key's area.
 */
public class SVGAImageView extends ImageView {

    public enum FillMode {
        Backward,
        Forward,
    }

    private boolean mClearsAfterStop = false;
    private FillMode mFillMode = FillMode.Backward;
    private SVGACallback mCallback;
    private SVGAClickAreaListener mClickListener;
    private ValueAnimator mAnimator;
    private int mFirstFrame = 0;
    private int mSteppedFrame = -1;

    public SVGAImageView(Context context) {
        super(context);
    }

    public void setClearsAfterStop(boolean clearsAfterStop) {
        mClearsAfterStop = clearsAfterStop;
    }

    public void setFillMode(FillMode fillMode) {
        mFillMode = fillMode;
    }

    public void setCallback(SVGACallback callback) {
        mCallback = callback;
    }

    public void setOnAnimKeyClickListener(SVGAClickAreaListener clickListener) {
        mClickListener = clickListener;
    }

    public boolean isAnimating() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void startAnimation() {
        startAnimation(null, false);
    }

    /**
     * Plays the range's frames, or the whole movie when range is null, repeating until stopped.
     */
    public void startAnimation(SVGARange range, boolean reverse) {
        SVGADrawable drawable = getSVGADrawable();
        if (drawable == null) {
            return;
        }
        halt();
        int first = range == null ? 0 : Math.max(0, range.getLocation());
        int last = range == null ? drawable.videoItem.frames - 1
                : Math.min(drawable.videoItem.frames - 1, range.getLocation() + range.getLength() - 1);
        int count = last - first + 1;
        if (count <= 0) {
            return;
        }
        mFirstFrame = reverse ? last : first;
        mSteppedFrame = -1;
        ValueAnimator animator = ValueAnimator.ofInt(0, count);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(count * 1000L / drawable.videoItem.fps);
        animator.addUpdateListener(animation -> {
            int step = Math.min((int) animation.getAnimatedValue(), count - 1);
            showFrame(drawable, reverse ? last - step : first + step);
        });
        // Repeats until stopped: a count this large outlasts any play, where Robolectric, the tests'
        // host, would play an INFINITE count only twice.
        animator.setRepeatCount(Integer.MAX_VALUE - 1);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (mCallback != null) {
                    mCallback.onRepeat();
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    public void pauseAnimation() {
        halt();
        if (mCallback != null) {
            mCallback.onPause();
        }
    }

    public void stopAnimation() {
        halt();
        SVGADrawable drawable = getSVGADrawable();
        if (drawable == null) {
            return;
        }
        if (mFillMode == FillMode.Backward) {
            drawable.currentFrame = mFirstFrame;
            invalidate();
        }
        if (mClearsAfterStop) {
            setImageDrawable(null);
        }
        if (mCallback != null) {
            mCallback.onFinished();
        }
    }

    public void stepToFrame(int frame, boolean andPlay) {
        SVGADrawable drawable = getSVGADrawable();
        if (drawable == null || frame < 0 || frame >= drawable.videoItem.frames) {
            return;
        }
        halt();
        if (andPlay) {
            startAnimation(new SVGARange(frame, drawable.videoItem.frames - frame), false);
        } else {
            drawable.currentFrame = frame;
            invalidate();
        }
    }

    public void stepToPercentage(double percentage, boolean andPlay) {
        SVGADrawable drawable = getSVGADrawable();
        if (drawable == null) {
            return;
        }
        int frame = (int) (drawable.videoItem.frames * percentage);
        stepToFrame(Math.min(frame, drawable.videoItem.frames - 1), andPlay);
    }

    public void clear() {
        halt();
        setImageDrawable(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SVGADrawable drawable = getSVGADrawable();
        if (drawable == null || mClickListener == null || drawable.dynamicItem.clickAreas.isEmpty()) {
            return super.onTouchEvent(event);
        }
        // On each lift of the finger this reports every clickable key, whatever the touch
        // position, unlike the library, which checks the point against each sprite's drawn bounds
        // and reports only the key it hits.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (String key : drawable.dynamicItem.clickAreas) {
                mClickListener.onClick(key);
            }
        }
        return true;
    }

    private void showFrame(SVGADrawable drawable, int frame) {
        if (frame == mSteppedFrame) {
            return;
        }
        mSteppedFrame = frame;
        drawable.currentFrame = frame;
        invalidate();
        if (mCallback != null) {
            mCallback.onStep(frame, (frame + 1) / (double) drawable.videoItem.frames);
        }
    }

    private void halt() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private SVGADrawable getSVGADrawable() {
        Drawable drawable = getDrawable();
        return drawable instanceof SVGADrawable ? (SVGADrawable) drawable : null;
    }
}
