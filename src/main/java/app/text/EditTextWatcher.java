package app.text;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * Watches a number format field (an axis label format, a series list format) and marks it with an
 * error while its text is not a valid DecimalFormat pattern.
 */
public class EditTextWatcher implements TextWatcher {

    private final EditText editText;

    public EditTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            new DecimalFormat(s.toString());
            editText.setError(null);
        } catch (IllegalArgumentException e) {
            editText.setError(e.getMessage());
        }
    }
}
