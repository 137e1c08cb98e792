package com.dalvitra.ravirajm.dishnaryuser;

import android.view.animation.Interpolator;

/**
 * Bounces into place: -e^(-t/amplitude) * cos(frequency * t) + 1. A smaller amplitude settles sooner, a larger
 * frequency bounces more often.
 */
public class MyBounceInterpolator implements Interpolator {

    private double amplitude;
    private double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
