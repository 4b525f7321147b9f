/*
 * Interface the host activity implements so list fragments can pass it a source class and a
 * bundle.
 */
package app.ui;

import android.os.Bundle;

public interface FragmentCallbacks {

    void handle(Class source, Bundle args);

}
