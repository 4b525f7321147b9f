package au.id.mcdonalds.ixlavia.name_value_list_fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ui.BaseListFragment;

import java.util.List;

/**
 * Lists name/value rows, the name above its value. The detail screens declare it in their layouts
 * (name_value_list_fragment) and fill it with showNameValues.
 */
public class Name_Value_List_Fragment extends BaseListFragment {

    /**
     * Replaces the rows shown. A null value shows as an empty line.
     */
    public void showNameValues(List<NameValueItem> nameValues) {
        setListAdapter(new ArrayAdapter<NameValueItem>(requireContext(),
                android.R.layout.simple_list_item_2, android.R.id.text1, nameValues) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                NameValueItem item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.getValue());
                return row;
            }
        });
    }
}
