package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * Asks for one line of text (rename). Arguments: "title", "default" (the starting text) and
 * "arg_row_id" (the id of the item being renamed). OK hands the target fragment, through
 * onActivityResult with RESULT_OK, the extras "text" and "arg_row_id"; Cancel just closes.
 */
public class TextInputDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        final EditText input = new EditText(getActivity());
        input.setSingleLine(true);
        input.setText(arguments.getString("default"));

        return new AlertDialog.Builder(getActivity())
                .setTitle(arguments.getString("title"))
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        data.putExtra("text", input.getText().toString());
                        data.putExtra("arg_row_id", arguments.getLong("arg_row_id"));
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
