/*
 * Receives the result of an AmbilWarna colour picker dialog and writes the chosen colour into one
 * of three colour swatches on the SeriesEditFragment reached through the ClickHandler's target.
 * Each swatch gets the colour as both its tag and its background, and SeriesEditFragment.onPause
 * later parses the tag back into the series.
 */
package app.chart2;

import yuku.ambilwarna.AmbilWarnaDialog;

class ColourPickerListener
		implements AmbilWarnaDialog.OnAmbilWarnaListener {
	/**
	 * Selects the swatch that onOk updates: 0 is the line colour, 1 the point colour, and any
	 * other value the fill colour.
	 */
	public final int colourIndex;
	final ClickHandler fragment;


	public ColourPickerListener(ClickHandler fragment, int colourIndex) {
		this.colourIndex = colourIndex;
		switch (colourIndex) {
			case 0:
				this.fragment = fragment;
				break;
			case 1:
				this.fragment = fragment;
				break;
			case 2:
				this.fragment = fragment;
				break;
			default:
				this.fragment = fragment;
				break;
		}
	}

	/**
	 * Cancelling leaves the swatch, and so the colour later saved, unchanged.
	 */
	@Override
	public void onCancel(AmbilWarnaDialog dialog) {
	}

	@Override
	public void onOk(AmbilWarnaDialog dialog, int colour) {
		// The tag holds the colour as a decimal string because SeriesEditFragment reads it back
		// with Integer.valueOf; the background only shows it.
		switch (colourIndex) {
			case 0:
				((SeriesEditFragment) fragment.target).lineColourView.setTag(Integer.valueOf(colour).toString());
				((SeriesEditFragment) fragment.target).lineColourView.setBackgroundColor(colour);
				break;
			case 1:
				((SeriesEditFragment) fragment.target).pointColourView.setTag(Integer.valueOf(colour).toString());
				((SeriesEditFragment) fragment.target).pointColourView.setBackgroundColor(colour);
				break;
			default:
				((SeriesEditFragment) fragment.target).fillColourView.setTag(Integer.valueOf(colour).toString());
				((SeriesEditFragment) fragment.target).fillColourView.setBackgroundColor(colour);
				break;
		}
	}
}
