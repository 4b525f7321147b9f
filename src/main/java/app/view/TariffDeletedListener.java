package app.view;

import android.os.Bundle;

/**
 * Implemented by the host of DeleteTariffDialog; called with the dialog's arguments after the
 * tariff is deleted.
 */
public interface TariffDeletedListener {

    void onTariffDeleted(Bundle bundle);
}
