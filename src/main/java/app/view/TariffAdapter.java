/*
 * Shows a list of Tariff objects in a list view, one built-in single-text row per tariff.
 * setTariffs swaps in the whole list and makes the view redraw, and each row's item id is the
 * tariff's row id.
 */
package app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.energy.Tariff;

import java.util.Collections;
import java.util.List;

/**
 * Shows each Tariff's summary (effective date, description, compare mark) in one row.
 */
public class TariffAdapter extends BaseAdapter {

    /**
     * Starts empty so that getCount works before setTariffs is called.
     */
    private List tariffs = Collections.emptyList();
    private final Context context;

    public TariffAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is held as given, not copied; notifyDataSetChanged makes the list view ask again
     * for the count and rows.
     */
    public void setTariffs(List tariffs) {
        this.tariffs = tariffs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.tariffs.size();
    }

    @Override
    public Object getItem(int i) {
        return this.tariffs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every element must be a Tariff, or this cast throws ClassCastException.
        return ((Tariff) this.tariffs.get(i)).getRowId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A recycled row view is reused; a row is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(((Tariff) this.tariffs.get(i)).getSummaryHtml());
        return convertView;
    }
}
