/*
 * Holds a recycled system row and the label that SystemListAdapter finds lazily.
 */
package au.id.mcdonalds.ixlavia;

import android.view.View;
import android.widget.TextView;

class SystemRowHolder {

	View rowView;
	
	SystemRowHolder(View row) {
		this.rowView = row;
	}

	TextView labelView = null;
}
