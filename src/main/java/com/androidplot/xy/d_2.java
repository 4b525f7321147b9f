/*
 * Holds optional line, vertex and fill paints, a label formatter and a fill direction for drawing
 * with f_2, and creates that renderer for a plot; a null color leaves its paint null.
 */
package com.androidplot.xy;

import android.graphics.Paint;

import com.androidplot.Plot;

public class d_2 extends r_2 {
	protected Paint vertexPaint;
	protected Paint linePaint;
	protected r2.j_2 labelFormatter;
	protected Paint fillPaint;
	protected c_2 fillDirection = c_2.BOTTOM;

	public o2.s_2 createRenderer(XYPlot plot) {
		return new f_2(plot);
	}

	/**
	 * Calling a getter on a missing paint creates one with color 0, after which the matching has
	 * method returns true; callers that must not create paints check the has method first.
	 */
	public Paint getFillPaint() {
		if (this.fillPaint == null) {
			configureFillPaint(0);
		}
		return this.fillPaint;
	}

	public Paint getLinePaint() {
		if (this.linePaint == null) {
			configureLinePaint(0);
		}
		return this.linePaint;
	}

	public Paint getVertexPaint() {
		if (this.vertexPaint == null) {
			configureVertexPaint(0);
		}
		return this.vertexPaint;
	}

	public boolean hasFillPaint() {
		return this.fillPaint != null;
	}

	public boolean hasLinePaint() {
		return this.linePaint != null;
	}

	public boolean hasVertexPaint() {
		return this.vertexPaint != null;
	}

	protected void configureFillPaint(Integer color) {
		if (color == null) {
			this.fillPaint = null;
			return;
		}
		Paint paint = new Paint();
		this.fillPaint = paint;
		paint.setAntiAlias(true);
		this.fillPaint.setColor(color.intValue());
	}

	protected void configureLinePaint(Integer color) {
		if (color == null) {
			this.linePaint = null;
			return;
		}
		Paint paint = new Paint();
		this.linePaint = paint;
		paint.setAntiAlias(true);
		// STROKE style makes drawPath outline a closed path instead of filling it, which f_2 uses
		// for the line.
		this.linePaint.setStrokeWidth(q2.g_2.a(1.5f));
		this.linePaint.setColor(color.intValue());
		this.linePaint.setStyle(Paint.Style.STROKE);
	}

	protected void configureVertexPaint(Integer color) {
		if (color == null) {
			this.vertexPaint = null;
			return;
		}
		Paint paint = new Paint();
		this.vertexPaint = paint;
		paint.setAntiAlias(true);
		this.vertexPaint.setStrokeWidth(q2.g_2.a(4.5f));
		this.vertexPaint.setColor(color.intValue());
		// A round cap makes drawPoint render each vertex as a dot as wide as the stroke.
		this.vertexPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setLabelFormatter(r2.j_2 labelFormatter) {
		this.labelFormatter = labelFormatter;
	}

	public void setLinePaint(Paint paint) {
		this.linePaint = paint;
	}

	public void setVertexPaint(Paint paint) {
		this.vertexPaint = paint;
	}

	@Override
	public Class b() {
		return f_2.class;
	}

	@Override
	public o2.s_2 a(Plot plot) {
		return createRenderer((XYPlot) plot);
	}

	public d_2() {
		// Defaults to three fixed colors for line, vertex and fill and no point label style.
		this(Integer.valueOf(-65536), Integer.valueOf(-16711936), Integer.valueOf(-16776961), (r2.m_2) null);
	}

	public d_2(Integer lineColor, Integer vertexColor, Integer fillColor, r2.m_2 pointLabelStyle) {
		super();
		configureLinePaint(lineColor);
		configureVertexPaint(vertexColor);
		configureFillPaint(fillColor);
		this.fillDirection = c_2.BOTTOM;
		g(pointLabelStyle);
	}
}
