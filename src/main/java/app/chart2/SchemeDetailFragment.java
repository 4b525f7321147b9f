/*
 * Shows the name of one scheme, loaded by the id in the fragment arguments, in the detail text
 * view.
 */
package app.chart2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.byo.ByoScheme;
import app.ui.BaseFragment;
import au.id.mcdonalds.ixlavia.R;

/**
 * A fragment representing a single Scheme detail screen.
 */
public class SchemeDetailFragment extends BaseFragment {
	private ByoScheme scheme;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_scheme_detail, container, false);

		// Without the id argument, scheme keeps its earlier value (null the first time), and the
		// text view then keeps whatever text the layout gives it.
		if (getArguments().containsKey("arg_scheme_id")) {
			scheme = applicationContext.getSchemeStore().getOrCreate(getArguments().getLong("arg_scheme_id"));
		}

		if (scheme != null) {
			((TextView) rootView.findViewById(R.id.scheme_detail)).setText(scheme.getName());
		}

		return rootView;
	}
}
