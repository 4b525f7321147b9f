/*
 * List adapter that shows one row per system, using the system's display name. setSystems replaces
 * the backing list and notifies observers. getView reuses recycled rows through a SystemRowHolder
 * kept in the view's tag.
 */
package au.id.mcdonalds.ixlavia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.energy.DBSystem;

import java.util.Collections;
import java.util.List;

public class SystemListAdapter extends BaseAdapter {
	
	/**
	 * Starts empty, so getCount is 0 until setSystems is called.
	 */
	private List systems = Collections.emptyList();
	private final Context context;

	public SystemListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list appear only after another
	 * notifyDataSetChanged.
	 */
	public void setSystems( List systems ) {
		this.systems = systems;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.systems.size();
	}

	public Object getItem(int i) {
		return this.systems.get(i);
	}

	public long getItemId(int i) {
		return ((DBSystem)this.systems.get(i)).hashCode();
	}
	
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		SystemRowHolder holder = null;

		if (null == convertView ) {
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.map_activity_system_row, viewGroup, false);
			holder = new SystemRowHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SystemRowHolder)convertView.getTag();
		}

		DBSystem system = (DBSystem)this.systems.get(i);

		// update the row with the system
		if ( null == holder.labelView ) {
			holder.labelView = (TextView)holder.rowView.findViewById(R.id.lblName);
		}
		holder.labelView.setText(system.getDisplayName());

		return convertView;
	}	
	
}
