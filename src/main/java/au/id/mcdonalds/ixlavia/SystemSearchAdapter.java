/*
 * Shows a mixed list of SystemEntry and TeamEntry search results as two-line rows built from
 * simple_list_item_2. setItems swaps in a new list and tells the list view to redraw. getView
 * reuses rows, keeping their two TextViews on a holder stored as the row's tag, so each row is
 * looked up only once.
 */
package au.id.mcdonalds.ixlavia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ixlavia.api.SystemEntry;
import app.ixlavia.api.TeamEntry;

import java.util.Collections;
import java.util.List;

/**
 * Search results for Search_Activity: the name, and under it the size and location of a system or
 * the size of a team.
 */
class SystemSearchAdapter extends BaseAdapter {

	/**
	 * Starts empty so that getCount works before setItems is called.
	 */
	private List items = Collections.emptyList();
	private final Context context;

	public SystemSearchAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int i) {
		return this.items.get(i);
	}

	/**
	 * The position serves as the id, so an id only names the same item until setItems changes the
	 * list.
	 */
	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;

		// A null convertView means no row is left to reuse; a reused row already carries its
		// holder as its tag.
		if (null == convertView) {
			convertView = LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_2, viewGroup, false);
			holder = new ViewHolder(convertView);
			holder.primaryText = (TextView) convertView.findViewById(android.R.id.text1);
			holder.secondaryText = (TextView) convertView.findViewById(android.R.id.text2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object item = this.items.get(i);
		if (item instanceof SystemEntry) {
			SystemEntry system = (SystemEntry) item;
			holder.primaryText.setText(system.getName());
			// For example, a size of 4500 and a location of "Perth" show as "4500W, Perth".
			holder.secondaryText.setText(system.getSize() + "W, " + system.getLocation());
		} else if (item instanceof TeamEntry) {
			TeamEntry team = (TeamEntry) item;
			holder.primaryText.setText(team.getName());
			holder.secondaryText.setText("Team, " + team.getSizeLabel());
		}

		return convertView;
	}
}
