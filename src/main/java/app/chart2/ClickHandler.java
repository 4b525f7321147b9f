/*
 * One click listener serves three fragments, and the constructor used decides which: kind 0 for
 * AxisSelectorFragment, 1 for SeriesEditFragment and 2 for SeriesListFragment. target holds that
 * fragment and is cast back to its type in the matching branch. Kind 0 forces the clicked toggle
 * on, clears the others in its group, rebuilds the selection through updateAxis and sends the
 * arguments to the fragment's listener. Kind 1 opens a colour picker for the clicked colour field.
 * Any other kind handles the add-series button by creating, saving, selecting and navigating to a
 * new series.
 */
package app.chart2;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import app.byo.Axis;
import app.byo.Series;
import au.id.mcdonalds.ixlavia.R;
import yuku.ambilwarna.AmbilWarnaDialog;

class ClickHandler implements View.OnClickListener {

	public ClickHandler(SeriesEditFragment listener) {
        // Kind 1 makes onClick take the colour picker branch.
        this.kind = 1;
        this.target = listener;
	}

    public ClickHandler(SeriesListFragment listener) {
        // Kind 2 matches no case, so onClick takes the default branch.
        this.kind = 2;
        this.target = listener;
    }

    @Override
	public void onClick(final View view) {

        // A kind other than 0 or 1 also falls to the default branch.
        switch (this.kind) {
            case 0:

                // keep the clicked toggle checked and uncheck the others in its group

                ((ToggleButton) view).setChecked(true);

                // Three independent groups follow: data source, axis slot and display pane. A
                // click clears only the toggles in the clicked view's own group.
                if (view == ((AxisSelectorFragment) target).intradayToggle) {
                    ((AxisSelectorFragment) target).dayToggle.setChecked(false);
                    ((AxisSelectorFragment) target).daygroupToggle.setChecked(false);
                }
                if (view == ((AxisSelectorFragment) target).dayToggle) {
                    ((AxisSelectorFragment) target).intradayToggle.setChecked(false);
                    ((AxisSelectorFragment) target).daygroupToggle.setChecked(false);
                }
                if (view == ((AxisSelectorFragment) target).daygroupToggle) {
                    ((AxisSelectorFragment) target).intradayToggle.setChecked(false);
                    ((AxisSelectorFragment) target).dayToggle.setChecked(false);
                }
                if (view == ((AxisSelectorFragment) target).leftOneToggle) {
                    ((AxisSelectorFragment) target).leftTwoToggle.setChecked(false);
                    ((AxisSelectorFragment) target).rightOneToggle.setChecked(false);
                    ((AxisSelectorFragment) target).rightTwoToggle.setChecked(false);
                }
                if (view == ((AxisSelectorFragment) target).leftTwoToggle) {
                    ((AxisSelectorFragment) target).leftOneToggle.setChecked(false);
                    ((AxisSelectorFragment) target).rightOneToggle.setChecked(false);
                    ((AxisSelectorFragment) target).rightTwoToggle.setChecked(false);
                }
                if (view == ((AxisSelectorFragment) target).rightOneToggle) {
                    ((AxisSelectorFragment) target).leftOneToggle.setChecked(false);
                    ((AxisSelectorFragment) target).leftTwoToggle.setChecked(false);
                    ((AxisSelectorFragment) target).rightTwoToggle.setChecked(false);
                }
                if (view == ((AxisSelectorFragment) target).rightTwoToggle) {
                    ((AxisSelectorFragment) target).leftOneToggle.setChecked(false);
                    ((AxisSelectorFragment) target).leftTwoToggle.setChecked(false);
                    ((AxisSelectorFragment) target).rightOneToggle.setChecked(false);
                }

                // The display group keeps one of series, format or preview checked, even when the
                // user taps the one already checked.
                if (view == ((AxisSelectorFragment) target).seriesToggle) {
                    ((AxisSelectorFragment) target).formatToggle.setChecked(false);
                    ((AxisSelectorFragment) target).previewToggle.setChecked(false);
                }
                if (view == ((AxisSelectorFragment) target).formatToggle) {
                    ((AxisSelectorFragment) target).seriesToggle.setChecked(false);
                    ((AxisSelectorFragment) target).previewToggle.setChecked(false);
                }
                if (view == ((AxisSelectorFragment) target).previewToggle) {
                    ((AxisSelectorFragment) target).seriesToggle.setChecked(false);
                    ((AxisSelectorFragment) target).formatToggle.setChecked(false);
                }

                // rebuild the axis from the selections and store them in the arguments

                ((AxisSelectorFragment) target).updateAxis();

                // pass the updated arguments to the listener
                ((AxisSelectorFragment) target).listener.onSeriesArgs(((AxisSelectorFragment) target).getArguments());
                break;

            case 1:

                // launch colour picker
                if (view.getId() == R.id.txtLineColour) {
                    // The field's tag must hold an integer string. A null tag or non-numeric text
                    // makes this throw before any dialog appears. The 0, 1 and 2 passed to
                    // ColourPickerListener select the line, point and fill colour.
                    AmbilWarnaDialog dlg = new AmbilWarnaDialog(view.getContext(), Integer.valueOf(((SeriesEditFragment) target).lineColourView.getTag().toString()), false, new ColourPickerListener(this, 0));
                    dlg.show();
                } else if (view.getId() == R.id.txtPointColour) {
                    AmbilWarnaDialog dlg = new AmbilWarnaDialog(view.getContext(), Integer.valueOf(((SeriesEditFragment) target).pointColourView.getTag().toString()), false, new ColourPickerListener(this, 1));
                    dlg.show();
                } else if (view.getId() == R.id.txtFillColour) {
                    AmbilWarnaDialog dlg = new AmbilWarnaDialog(view.getContext(), Integer.valueOf(((SeriesEditFragment) target).fillColourView.getTag().toString()), false, new ColourPickerListener(this, 2));
                    dlg.show();
                }
                break;

            // Clicks from any view other than the add button are ignored here.
            default:
                if (view.getId() == R.id.button_add_series) {
                    try {
                        // The new series is attached to the axis field that the list fragment
                        // already holds.
                        Axis axis = ((SeriesListFragment) target).axis;

                        Series series = new Series(axis, "Series");
                        // The label uses getId() read before save(); for example, an id of 7 gives
                        // "Series #7".
                        series.setValue("label", "Series #" + series.getId());
                        series.save();

                        ((SeriesListFragment) target).refreshSeriesList();


                        // select newly created series in list
                        ((SeriesListFragment) target).setActivatedId(series.getId());

                        // navigate with the new series id
                        Bundle arguments = new Bundle();
                        // The new series id is passed on under arg_series_id, with
                        // SeriesListFragment.class as the source.
                        arguments.putLong("arg_series_id", series.getId());
                        ((SeriesListFragment) target).seriesListCallbacks.handle(SeriesListFragment.class, arguments);
                    } catch (Exception e) {
                        // Any failure in the add sequence is logged and swallowed, so the steps
                        // after it are skipped and no error reaches the caller.
                        Log.e("SeriesList_Fragment", "button_add_series", e);
                    }
                }
                break;
        }
    }

    /**
     * Kind 0 is the kind AxisSelectorFragment creates in its field initialiser.
     */
    public ClickHandler(AxisSelectorFragment listener) {
        this.kind = 0;
        this.target = listener;
    }

    /**
     * Fixed at construction, so one handler never switches between fragment kinds.
     */
    public final int kind;
    final Object target;
}
