package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description (library not served here): the app only switches it
 * off, and the stand-in charts draw no description text.
 */
public class Description extends ComponentBase {
}
