package com.github.mikephil.charting.animation;

/**
 * Stand-in for MPAndroidChart's Easing (library not served here): only the option the app names.
 * The stand-in charts draw their final state at once, so the option is not used for timing.
 */
public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
