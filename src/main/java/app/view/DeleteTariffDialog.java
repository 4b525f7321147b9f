/*
 * Shows a Delete/Cancel confirmation; Delete builds a Tariff from the system row id and tariff row
 * id in the arguments, deletes it, then passes the same arguments to the host activity, which must
 * implement TariffDeletedListener or the cast throws. Cancel only closes the dialog.
 */
package app.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;

import app.energy.DBSystem;
import app.energy.Tariff;
import au.id.mcdonalds.ixlavia.ApplicationContext;

/**
 * Asks before deleting the tariff arg_system_tariff_id of the system arg_system_id; on Delete it
 * removes the row and tells the host (a TariffDeletedListener) with the same arguments.
 */
public class DeleteTariffDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Delete Tariff")
                .setMessage("Delete this tariff?")
                .setPositiveButton("Delete", (dialog, which) -> {
                    // Lookup and delete failures are only logged here, so the host's
                    // onTariffDeleted call after this block runs either way.
                    try {
                        ApplicationContext app = (ApplicationContext) getActivity().getApplicationContext();
                        // The system comes through the app-wide stats cache by its row id.
                        DBSystem system = app.getStatsCache().getOrCreateById(getArguments().getLong("arg_system_id"));
                        new Tariff(app.getRepository(), system, getArguments().getLong("arg_system_tariff_id")).delete();
                    } catch (Exception e) {
                        Log.e("DeleteTariffDialog", "Exception", e);
                    }
                    ((TariffDeletedListener) getActivity()).onTariffDeleted(getArguments());
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
