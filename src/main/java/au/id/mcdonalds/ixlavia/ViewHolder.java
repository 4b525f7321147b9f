/*
 * Caches a list row's root view and its two text views, which stay null until assigned.
 */
package au.id.mcdonalds.ixlavia;

import android.view.View;
import android.widget.TextView;

class ViewHolder {
    ViewHolder(View baseView) {
        root = baseView;
    }
    
    TextView primaryText = null;
    TextView secondaryText = null;
    View root;
}
