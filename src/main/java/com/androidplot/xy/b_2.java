/*
 * Draws one glyph per index from four series that share the first series' x values: a line between
 * the first two y points with a tick at each, a body spanning the other two, and optional labels,
 * all styled by the first entry's formatter.
 */
package com.androidplot.xy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

import r2.y_2;

public class b_2 extends r2.i_2 {
	@Override
	protected void a(Canvas canvas, RectF rectF, o2.f_2 formatter) {
		r2.b_2 ohlcbarformatter = (r2.b_2) formatter;
	}

	@Override
	public void g(Canvas canvas, RectF rectF, List list, int i, o2.q_2 stack) {
		// Only entry 0 supplies the formatter; entries 0 to 3 must each wrap a y_2 series with at
		// least i points.
		r2.b_2 ohlcbarformatter = (r2.b_2) ((o2.r_2) list.get(0)).a();
		for (int i2 = 0; i2 < i; i2++) {
			y_2 series1 = (y_2) ((o2.r_2) list.get(0)).b();
			y_2 series2 = (y_2) ((o2.r_2) list.get(1)).b();
			y_2 series3 = (y_2) ((o2.r_2) list.get(2)).b();
			y_2 series4 = (y_2) ((o2.r_2) list.get(3)).b();
			Number x = series1.b(i2);
			Number y1 = series1.c(i2);
			Number y2 = series2.c(i2);
			Number y3 = series3.c(i2);
			Number y4 = series4.c(i2);
			PointF point1 = ((XYPlot) c()).D().m(x, y1, rectF);
			PointF point2 = ((XYPlot) c()).D().m(x, y2, rectF);
			PointF point3 = ((XYPlot) c()).D().m(x, y3, rectF);
			PointF point4 = ((XYPlot) c()).D().m(x, y4, rectF);
			canvas.drawLine(point1.x, point1.y, point2.x, point2.y, ohlcbarformatter.s());
			// Half the i() width pads the body on both sides of its x; e.g. i() of 10 at x 100
			// gives a body from 95 to 105.
			float halfWidth = ohlcbarformatter.i() / 2.0f;
			RectF rectF2 = new RectF(point3.x - halfWidth, point3.y, point4.x + halfWidth, point4.y);
            Paint paint;
			// Screen y grows downward, so this picks o() and p() when the third point sits at or
			// below the fourth, else k() and l().
			if (point3.y >= point4.y) {
				paint = ohlcbarformatter.o();
			} else {
				paint = ohlcbarformatter.k();
			}
            Paint paint2;
			if (point3.y >= point4.y) {
				paint2 = ohlcbarformatter.p();
			} else {
				paint2 = ohlcbarformatter.l();
			}
			// Style 0 draws the body as a rectangle, 1 as a triangle with its apex at the fourth
			// point's y, and any other style draws no body.
			int style = androidx.room.d_2.s(ohlcbarformatter.h());
			if (style != 0) {
				if (style == 1) {
					Path path = new Path();
					path.moveTo(rectF2.centerX(), rectF2.bottom);
					path.lineTo(rectF2.left, rectF2.top);
					path.lineTo(rectF2.right, rectF2.top);
					path.close();
					canvas.drawPath(path, paint);
					canvas.drawPath(path, paint2);
				}
			} else {
				canvas.drawRect(rectF2, paint);
				canvas.drawRect(rectF2, paint2);
			}
			float firstTickLength = ohlcbarformatter.r();
			float f = point1.x;
			float f2 = point1.y;
			canvas.drawLine(f - firstTickLength, f2, f + firstTickLength, f2, ohlcbarformatter.q());
			float secondTickLength = ohlcbarformatter.n();
			float f3 = point2.x;
			float f4 = point2.y;
			canvas.drawLine(f3 - secondTickLength, f4, f3 + secondTickLength, f4, ohlcbarformatter.m());
			r2.m_2 labelStyle = null;
			if (ohlcbarformatter.f()) {
				labelStyle = ohlcbarformatter.d();
			}
			r2.n_2 pointLabeler = ohlcbarformatter.e();
			// Labels need f() true and a labeler; each of the four points is labeled separately.
			if (!(labelStyle == null || pointLabeler == null)) {
				q_2 labeler = (q_2) pointLabeler;
				drawLabel(canvas, point1, labeler.a(series1, i2), labelStyle);
				drawLabel(canvas, point2, labeler.a(series2, i2), labelStyle);
				drawLabel(canvas, point3, labeler.a(series3, i2), labelStyle);
				drawLabel(canvas, point4, labeler.a(series4, i2), labelStyle);
			}
		}
	}

	protected void drawLabel(Canvas canvas, PointF pointF, String str, r2.m_2 labelStyle) {
		canvas.drawText(str, pointF.x + labelStyle.b, pointF.y + labelStyle.c, labelStyle.a());
	}

	public b_2(XYPlot plot) {
		super(plot);
	}
}
