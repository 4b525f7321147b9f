package app.view;

import android.os.Bundle;

/**
 * Implemented by the host of TariffEditDialog; called with the dialog's arguments when it closes
 * (OK or Cancel), so the host can reload.
 */
public interface ResultListener {

    void onResult(Bundle bundle);
}
