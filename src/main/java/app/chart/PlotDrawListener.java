/*
 * Callback interface that receives the Plot and its Canvas for background and foreground drawing.
 */
package app.chart;

import android.graphics.Canvas;

import com.androidplot.Plot;

public interface PlotDrawListener {

    void drawBackground(Plot source, Canvas canvas);

    void drawForeground(Plot source, Canvas canvas);

}
