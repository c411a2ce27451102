package com.valderel.androidcharts;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import java.util.ArrayList;
// PLACEHOLDER
public class PieView extends View {
    public PieView(Context c, AttributeSet a) { super(c, a); }
    public void setDate(ArrayList<PieHelper> list) {}
    public void selectedPie(int index) {}
    public void showPercentLabel(boolean show) {}
    public void setOnPieClickListener(OnPieClickListener l) {}
    public interface OnPieClickListener { void onPieClick(int index); }
}
