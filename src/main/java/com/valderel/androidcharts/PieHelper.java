package com.valderel.androidcharts;

/**
 * One slice of a PieView: its share of the pie in percent and, if given, its colour.
 */
public class PieHelper {
    final float percent;
    final Integer color;

    public PieHelper(float percent) {
        this.percent = percent;
        this.color = null;
    }

    public PieHelper(float percent, int color) {
        this.percent = percent;
        this.color = color;
    }
}
