package app.model2;

import android.os.Bundle;

/**
 * The outcome handed to a ResponseCallback; its extras carry the keys the receiver acts on
 * (for the drawer, the chosen entry's extra).
 */
public class ApiResult {
    private final Bundle extras;

    public ApiResult(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
