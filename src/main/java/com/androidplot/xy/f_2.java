/*
 * Draws a y_2 series as a polyline with optional fill, vertices and labels styled by a d_2
 * formatter. seriesCache keeps reused pixel points per series, resized each draw and pruned by the
 * e_2 registered in the constructor. e maps a window of indices, splits the line into runs at
 * nulls and passes each run to fillSegment, which fills, strokes and empties the shared linePath;
 * a second pass draws vertices and labels.
 */
package com.androidplot.xy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import r2.b0_2;
import r2.u_2;
import r2.x_2;
import r2.y_2;

public class f_2 extends b0_2 {
	private final Path linePath = new Path();
	protected final ConcurrentHashMap seriesCache;

	public f_2(XYPlot plot) {
		super(plot);
		this.seriesCache = new ConcurrentHashMap(2, 0.75f, 2);
		plot.b(new e_2(this));
	}

	@Override
	public void a(Canvas canvas, RectF rectF, o2.f_2 formatter) {
		d_2 lineAndPointFormatter = (d_2) formatter;
		float centerY = rectF.centerY();
		float centerX = rectF.centerX();
		if (lineAndPointFormatter.getFillPaint() != null) {
			canvas.drawRect(rectF, lineAndPointFormatter.getFillPaint());
		}
		if (lineAndPointFormatter.hasLinePaint()) {
			canvas.drawLine(rectF.left, rectF.bottom, rectF.right, rectF.top, lineAndPointFormatter.getLinePaint());
		}
		if (lineAndPointFormatter.hasVertexPaint()) {
			canvas.drawPoint(centerX, centerY, lineAndPointFormatter.getVertexPaint());
		}
	}

	@Override
	public void e(Canvas canvas, RectF rectF, m2.d_2 plotSeries, o2.f_2 formatter, o2.q_2 stack) {
		y_2 series = (y_2) plotSeries;
		d_2 lineAndPointFormatter = (d_2) formatter;
		this.linePath.reset();
		ArrayList arrayList = (ArrayList) this.seriesCache.get(series);
		int size = series.size();
		if (arrayList == null) {
			arrayList = new ArrayList(size);
			this.seriesCache.put(series, arrayList);
		}
		// Appends null slots or drops slots from the front until the list matches series.size(),
		// so every index read below exists; e.g. a cached list of 5 for 3 points loses its first
		// two.
		if (arrayList.size() < size) {
			while (arrayList.size() < size) {
				arrayList.add((Object) null);
			}
		} else if (arrayList.size() > size) {
			while (arrayList.size() > size) {
				arrayList.remove(0);
			}
		}
		int count = series.size();
		// Only an r2.l_2 series whose a() is 1 gets the narrowed window; any other series is drawn
		// over every index.
		int order = series instanceof r2.l_2 ? ((r2.l_2) series).a() : 3;
        int i;
		int i2;
		if (order == 1) {
			// Narrows the drawn range to the points inside the visible x bounds, scanning in blocks.
            float step = 1.0f;
			g_2 bounds = ((XYPlot) c()).D();
			// Series of 200 or more points are checked once per block of 50, smaller ones point by
			// point.
			if (series.size() >= 200) {
				step = 50.0f;
			}
			double doubleValue = bounds.d().doubleValue();
			int ceil = (int) Math.ceil(series.size() / step);
			int i3 = 1;
			int i4 = 0;
			blocks:
			while (true) {
				if (i3 > ceil) {
					break;
				}
				// Forward pass: each block is read backward from its last index to its first
				// non-null x; an x below d() records that index and moves to the next block, and
				// one at or above d() ends the scan. E.g. 500 points form 10 blocks, the first
				// read from index 49.
				int i5 = ((int) step) * i3;
				int i6 = 1;
				while (true) {
					if (i6 > step) {
						break;
					}
					int i7 = i5 - i6;
					if (i7 < 0) {
						break;
					}
					if (i7 < series.size()) {
						Number x = series.b(i7);
						if (x != null) {
							double doubleValue2 = x.doubleValue();
							if (!(doubleValue2 < doubleValue)) {
								if (doubleValue2 == doubleValue) {
									i4 = i7;
								}
								break blocks;
							}
							i4 = i7;
							break;
						}
					}
					i6++;
				}
				i3++;
			}
			int i8 = i4;
			double doubleValue3 = bounds.b().doubleValue();
			int size2 = series.size() - 1;
			int size3 = series.size();
			int ceil2 = (int) Math.ceil(size3 / step);
			// Backward pass from the last block: each block is read forward to its first non-null
			// x; an x above b() records its index and moves to the earlier block, and one at or
			// below b() ends the scan, the end otherwise staying at the last index.
			int i9 = ceil2;
			blocksFromEnd:
			while (true) {
				if (i9 < 0) {
					break;
				}
				int i10 = ((int) step) * i9;
				int i11 = 0;
				while (true) {
					if (!(i11 < step)) {
						break;
					}
					int i12 = i10 + i11;
					if (i12 < size3) {
						Number x2 = series.b(i12);
						if (x2 != null) {
							double doubleValue4 = x2.doubleValue();
							if (!(doubleValue4 > doubleValue3)) {
								if (doubleValue4 == doubleValue3) {
									size2 = i12;
								}
								break blocksFromEnd;
							}
							size2 = i12;
							break;
						}
					}
					i11++;
				}
				i9--;
			}
			m2.c_2 range = new m2.c_2(Integer.valueOf(i8), Integer.valueOf(size2));
			int i13 = range.c().intValue();
			// The start steps back one index when positive and the end grows by one, plus one more
			// while below the last index: c() of 3 and b() of 5 in 10 points draw indices 2 to 6.
			int i14 = i13 > 0 ? i13 - 1 : i13;
			int intValue = range.b().intValue() + 1;
			int size4 = series.size() - 1;
			i2 = i14;
			i = intValue < size4 ? intValue + 1 : intValue;
		} else {
			i = count;
			i2 = 0;
		}
		PointF lastPoint = null;
		int index = i2;
		PointF firstPoint = null;
		while (index < i) {
			Number y = series.c(index);
			Number x = series.b(index);
			PointF point = (PointF) arrayList.get(index);
			// Cached PointFs are reused; a null x or y clears the slot so the vertex pass skips
			// it.
			if (y == null || x == null) {
				arrayList.set(index, null);
				point = null;
			} else {
				if (point == null) {
					point = new PointF();
					arrayList.set(index, point);
				}
				((XYPlot) c()).D().l(point, x, y, rectF, false, true);
			}
			// Runs are built here only without a labelFormatter; with one, the path is rebuilt
			// after the loop.
			if (lineAndPointFormatter.hasLinePaint() && lineAndPointFormatter.labelFormatter == null) {
				if (point != null) {
					if (firstPoint == null) {
						this.linePath.reset();
						this.linePath.moveTo(point.x, point.y);
						firstPoint = point;
					}
					if (lastPoint != null) {
						this.linePath.lineTo(point.x, point.y);
					}
				} else {
					// A null ends the run: it is filled and stroked, and the next non-null point
					// starts a new one with moveTo.
					if (lastPoint != null) {
						fillSegment(canvas, rectF, this.linePath, firstPoint, lastPoint, lineAndPointFormatter);
					}
					firstPoint = null;
					lastPoint = null;
				}
				lastPoint = point;
			}
			index++;
		}
		r2.n_2 pointLabeler = null;
		if (lineAndPointFormatter.hasLinePaint()) {
			if (lineAndPointFormatter.labelFormatter != null) {
				try {
					// A new r2.g_2 turns the series and labelFormatter into u_2 values, joined in
					// pixels into one path; an empty list fails at get(0), and reflection errors
					// become RuntimeException.
					List interpolated = ((r2.k_2) r2.g_2.class.newInstance()).a(series, lineAndPointFormatter.labelFormatter);
					firstPoint = convertToPixel((u_2) interpolated.get(0), rectF);
					lastPoint = convertToPixel((u_2) interpolated.get(interpolated.size() - 1), rectF);
					this.linePath.reset();
					this.linePath.moveTo(firstPoint.x, firstPoint.y);
					for (int i16 = 1; i16 < interpolated.size(); i16++) {
						PointF pixel = convertToPixel((u_2) interpolated.get(i16), rectF);
						this.linePath.lineTo(pixel.x, pixel.y);
					}
				} catch (InstantiationException e2) {
					throw new RuntimeException(e2);
				} catch (IllegalAccessException e3) {
					throw new RuntimeException(e3);
				}
			}
			// Fills and strokes the final run still held in linePath.
			if (firstPoint != null) {
				fillSegment(canvas, rectF, this.linePath, firstPoint, lastPoint, lineAndPointFormatter);
			}
		}
		Paint paint = lineAndPointFormatter.hasVertexPaint() ? lineAndPointFormatter.getVertexPaint() : null;
		boolean showLabels = lineAndPointFormatter.f();
		r2.m_2 labelStyle = showLabels ? lineAndPointFormatter.d() : null;
		if (showLabels) {
			pointLabeler = lineAndPointFormatter.e();
		}
		// Vertices and labels come after the line and fill so they draw on top, reusing the cached
		// pixels of the same window.
		if (paint != null || showLabels) {
			int i17 = i2;
			while (i17 < i) {
				PointF vertex = (PointF) arrayList.get(i17);
				if (vertex != null) {
					if (paint != null) {
						canvas.drawPoint(vertex.x, vertex.y, paint);
					}
					if (pointLabeler != null) {
						canvas.drawText(((q_2) pointLabeler).a(series, i17), vertex.x + labelStyle.b, vertex.y + labelStyle.c, labelStyle.a());
					}
				}
				i17++;
			}
		}
	}

	protected PointF convertToPixel(u_2 value, RectF rectF) {
		g_2 bounds = ((XYPlot) c()).D();
		Number number = value.a;
		Number number2 = value.b;
		bounds.getClass();
		return bounds.j(number, number2, rectF, false, true);
	}

	protected void fillSegment(Canvas canvas, RectF rectF, Path path, PointF firstPoint, PointF lastPoint, d_2 lineAndPointFormatter) {
		float m;
		// The copy keeps the open run for stroking, since path is closed along the fill edge below
		// and the outline must not show those edges.
		Path path2 = new Path(path);
		// Ordinal 0 closes the area along the top edge, 1 along the bottom and 5 along the pixel y
		// of the plot's M() value; any other ordinal throws UnsupportedOperationException.
		switch (lineAndPointFormatter.fillDirection.ordinal()) {
			case 0:
				path.lineTo(lastPoint.x, rectF.top);
				path.lineTo(firstPoint.x, rectF.top);
				path.close();
				break;
			case 1:
				path.lineTo(lastPoint.x, rectF.bottom);
				path.lineTo(firstPoint.x, rectF.bottom);
				path.close();
				break;
			default:
				String str = "Fill direction not yet implemented: ";
				StringBuilder message = android.support.v4.media.k_2.a(str);
				message.append(lineAndPointFormatter.fillDirection);
				throw new UnsupportedOperationException(message.toString());
			case 5:
				m = (float) ((XYPlot) c()).D().a.m(((XYPlot) c()).M().doubleValue(), rectF.top, rectF.bottom, true);
				path.lineTo(lastPoint.x, m);
				path.lineTo(firstPoint.x, m);
				path.close();
				break;
		}
		if (lineAndPointFormatter.getFillPaint() != null) {
			canvas.drawPath(path, lineAndPointFormatter.getFillPaint());
		}
		g_2 bounds = ((XYPlot) c()).D();
		// These compares order the edges so pixelBounds gets min and max x, then min and max y,
		// even for an inverted rectF.
		float f4 = rectF.left;
		float f5 = rectF.right;
		if (f4 >= f5) {
			f4 = f5;
		}
		float f6 = rectF.right;
		float f7 = rectF.left;
		if (f6 <= f7) {
			f6 = f7;
		}
		float f8 = rectF.bottom;
		float f9 = rectF.top;
		if (f8 >= f9) {
			f8 = f9;
		}
		float f10 = rectF.top;
		float f11 = rectF.bottom;
		if (f10 <= f11) {
			f10 = f11;
		}
		g_2 pixelBounds = new g_2(Float.valueOf(f4), Float.valueOf(f6), Float.valueOf(f8), Float.valueOf(f10));
		List list = lineAndPointFormatter.c.a();
		bounds.getClass();
		ArrayList arrayList = new ArrayList();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			g_2 candidate = (g_2) it.next();
			if (candidate.h(bounds.d(), bounds.b(), bounds.e(), bounds.c())) {
				arrayList.add(candidate);
			}
		}
		Iterator it2 = arrayList.iterator();
		while (it2.hasNext()) {
			g_2 region = (g_2) it2.next();
			x_2 regionStyle = (x_2) lineAndPointFormatter.c.b(region);
			u_2 start = bounds.k(region.d(), region.e(), pixelBounds, false, true);
			u_2 end = bounds.k(region.b(), region.c(), pixelBounds, false, true);
			g_2 pixelRegion = new g_2(start.a, end.a, start.b, end.b);
			if (pixelRegion.h(pixelBounds.d(), pixelBounds.b(), pixelBounds.e(), pixelBounds.c())) {
				pixelRegion.a.d(pixelBounds.a);
				pixelRegion.b.d(pixelBounds.b);
			} else {
				pixelRegion.b.l((Number) null);
				pixelRegion.b.k((Number) null);
				pixelRegion.a.l((Number) null);
				pixelRegion.a.k((Number) null);
			}
			if (region.i()) {
				RectF rectF2 = new RectF(pixelRegion.d().floatValue(), pixelRegion.e().floatValue(), pixelRegion.b().floatValue(), pixelRegion.c().floatValue());
				try {
					canvas.save();
					canvas.clipPath(path);
					regionStyle.getClass();
					canvas.drawRect(rectF2, (Paint) null);
				} finally {
					canvas.restore();
				}
			}
		}
		if (lineAndPointFormatter.hasLinePaint()) {
			canvas.drawPath(path2, lineAndPointFormatter.getLinePaint());
		}
		// rewind empties the shared linePath but keeps its storage, ready for the next run.
		path.rewind();
	}
}
