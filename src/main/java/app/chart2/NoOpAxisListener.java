/*
 * Ignores axis changes; the default listener before an activity attaches.
 */
package app.chart2;

import app.byo.Axis;

class NoOpAxisListener implements AxisListener {

	@Override
	public void onAxisChanged(Axis axis) {

	}
}
