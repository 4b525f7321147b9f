package app.chart2;

import app.byo.Axis;

/**
 * Callback for when an axis is modified.
 */
public interface AxisListener {

	/**
	 * Fires when an axis is modified and persisted.
	 */
	void onAxisChanged(Axis axis);
}
