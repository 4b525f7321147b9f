/*
 * Reacts to spinner selections on three screens, chosen by constructor. On search, it enables the
 * search text and its label except at position 3. On initial add, it records the sample system ID
 * for the picked position. On system edit, it shows the chosen timeset's schedule.
 */
package au.id.mcdonalds.ixlavia;

import android.view.View;
import android.widget.AdapterView;

import app.energy.Timeset;

class SelectionListener implements AdapterView.OnItemSelectedListener
{
    public SelectionListener(SystemAddInitial_Activity owner)   {  kind = 1;  this.owner = owner; }
    public SelectionListener(Search_Activity owner)             {  kind = 0;  this.owner = owner; }
    public SelectionListener(SystemEdit_Activity owner)         {  kind = 2;  this.owner = owner; }

    /**
     * Search_Activity is 0 and SystemAddInitial_Activity is 1, the reverse of their constructor
     * order.
     */
    public  final int kind;
    final Object owner;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	switch (kind) {
	case 0:
                // Position 3 disables the text field and, through isEnabled, its label; any other
                // position enables both.
                int indexAtSelection = parent.getSelectedItemPosition();
                ((Search_Activity) owner).searchStringView.setEnabled(3 != indexAtSelection);
                ((Search_Activity) owner).searchLabelView.setEnabled(((Search_Activity) owner).searchStringView.isEnabled());        
	    break;
	// sampleSystemIds must have an entry for every spinner position, or this index throws.
	case 1:
                ((SystemAddInitial_Activity) owner).sampleSystemId = ((SystemAddInitial_Activity) owner).sampleSystemIds[pos];
	    break;
	case 2:
                // The Timeset is built from the spinner's selected row ID, not its position, and
                // its schedule HTML replaces the detail text on every selection.
                Timeset timeset = new Timeset(((SystemEdit_Activity) owner).appManager, ((SystemEdit_Activity) owner).timesetSpinner.getSelectedItemId());
                ((SystemEdit_Activity) owner).timesetDetailText.setText(timeset.getScheduleHtml());
	    break;
	}
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
	// Only the initial-add screen handles a cleared selection, falling back to "0"; the other
	// kinds ignore it.
	switch (kind) {
	case 1:
                ((SystemAddInitial_Activity) owner).sampleSystemId = "0";
	    break;
	}
    }
}
