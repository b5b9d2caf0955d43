package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for SpinKit's Sprite, which no registry serves: a drawable in one colour that turns
 * once a second while started. A ProgressBar starts and stops it with its visibility.
 */
public abstract class Sprite extends Drawable implements Animatable {
    private int color;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    protected Sprite() {
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> invalidateSelf());
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    /** How far the current turn has gone, from 0 to 1. */
    protected float getProgress() {
        return (Float) animator.getAnimatedValue();
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        animator.end();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
