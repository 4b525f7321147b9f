package au.id.mcdonalds.ixlavia.widget;

import android.os.Bundle;

/**
 * The configuration screen for the {@link Provider11} AppWidget.
 */
public class ConfigureActivity11 extends ConfigureActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.widgetSize = "1x1";
        this.widgetType = 1;
        this.widgetMode = 2;
        // Set before super.onCreate. These values are saved into the widget config when a system
        // is picked.
        super.onCreate(savedInstanceState);
    }

}
