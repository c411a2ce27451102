package com.valderel.androidcharts;
// PLACEHOLDER
public class PieHelper {
    public PieHelper(float percent) {}
    public PieHelper(float percent, int color) {}
}
