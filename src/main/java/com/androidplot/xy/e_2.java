/*
 * f_2 hands one to its plot's b method when built; e does nothing, and d prunes that renderer's
 * seriesCache.
 */
package com.androidplot.xy;

import android.graphics.Canvas;

import com.androidplot.Plot;

import java.util.AbstractMap;

import r2.a0_2;
import r2.y_2;

class e_2 implements m2.a_2 {
	final f_2 renderer;

	@Override
	public void e(Plot plot, Canvas canvas) {
	}

	e_2(f_2 lineAndPointRenderer) {
		this.renderer = lineAndPointRenderer;
	}

	// Drops cached points of series that are no longer drawn with d_2.
	@Override
	public void d(Plot plot, Canvas canvas) {
		f_2 lineAndPointRenderer = this.renderer;
		// ConcurrentHashMap key views tolerate removal during iteration, so entries can be dropped
		// inside the loop.
		for (Object key : ((AbstractMap) lineAndPointRenderer.seriesCache).keySet()) {
			y_2 next = (y_2) key;
			if (!((a0_2) ((XYPlot) lineAndPointRenderer.c()).f()).b(next, d_2.class)) {
				lineAndPointRenderer.seriesCache.remove(next);
			}
		}
	}
}
