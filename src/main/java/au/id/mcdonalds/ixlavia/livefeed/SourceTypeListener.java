/*
 * Applies a type chosen in a configuration spinner to one of the activity's sources: the type code
 * for the chosen position goes into the source JSON, the source is replaced by its resolve()
 * result, and its label is refreshed. Kind 0 targets the generation source; any other kind targets
 * consumption.
 */
package au.id.mcdonalds.ixlavia.livefeed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class SourceTypeListener implements AdapterView.OnItemSelectedListener {
    final LiveFeed_Config_Activity activity;
    public final int kind;

    /**
     * Both branches store the same activity; kind alone selects the behaviour.
     */
    public SourceTypeListener(LiveFeed_Config_Activity activity, int kind) { super(); this.kind = kind; switch(kind){
        case 1:
            this.activity = activity; break;
        default:
            this.activity = activity; break;
    }}
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch(kind){
            case 0: {
                try {
                    // A non-numeric type value or a JSON failure is only logged; resolve() and the
                    // label update still run with the type left unchanged.
                    activity.generationSource.getJson().put(SourceConfigFragment.ARG_TYPE, Integer.valueOf(activity.typeValues[position]));
                } catch (Exception e) {
                    Log.e(activity.logTag, "Exception", e);
                }
                activity.generationSource = activity.generationSource.resolve();
                activity.genSourceText.setText(activity.generationSource.getDisplayName());
                break;
            }
            default: {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)
                try {
                    // Same steps as the generation branch, applied to the consumption source.
                    activity.consumptionSource.getJson().put(SourceConfigFragment.ARG_TYPE, Integer.valueOf(activity.typeValues[position]));
                } catch (Exception e) {
                    Log.e(activity.logTag, "Exception", e);
                }
                activity.consumptionSource = activity.consumptionSource.resolve();
                activity.conSourceText.setText(activity.consumptionSource.getDisplayName());
                break;
            }
        }
    }

    public void onNothingSelected(AdapterView parent) {
        // Another interface callback
    }

}
