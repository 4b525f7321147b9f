/*
 * Callback for an AmbilWarnaDialog colour picker. When the user confirms a colour, it writes that
 * colour onto one of the four colour fields of the widget edit screen, chosen by index; cancelling
 * does nothing.
 */
package au.id.mcdonalds.ixlavia.widget;

import yuku.ambilwarna.AmbilWarnaDialog;

class ColourPickedListener implements AmbilWarnaDialog.OnAmbilWarnaListener {

    /**
     * Click listener through which the edit activity and its colour fields are reached.
     */
    final ConfigClickListener outer;
    public final int index;

    /**
     * Every index stores the same bound listener; the index alone decides later which field
     * receives the colour.
     */
    public ColourPickedListener(ConfigClickListener boundInstance, int index) {
        this.index=index;
        switch (index)
        {
            case 0:
                this.outer = boundInstance;
                return;
            case 1:
                this.outer = boundInstance;
                return;
            case 2:
                this.outer = boundInstance;
                return;
            case 3:
                this.outer = boundInstance;
                return;
            default:
                this.outer = boundInstance;
                return;
        }
    }

    @Override
    public void onCancel(AmbilWarnaDialog dialog) {
    }

    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        switch (index)
        {
            case 0:
                outer.activity.colour1Text.setTag(Integer.valueOf(color).toString());
                outer.activity.colour1Text.setBackgroundColor(color);
                return;
            case 1:
                outer.activity.colour2Text.setTag(Integer.valueOf(color).toString());
                outer.activity.colour2Text.setBackgroundColor(color);
                return;
            case 2:
                outer.activity.colour3Text.setTag(Integer.valueOf(color).toString());
                outer.activity.colour3Text.setBackgroundColor(color);
                return;
            default:
                outer.activity.colour4Text.setTag(Integer.valueOf(color).toString());
                outer.activity.colour4Text.setBackgroundColor(color);
        }
    }
}
