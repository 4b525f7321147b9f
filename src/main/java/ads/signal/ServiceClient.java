/*
 * Abstract base whose constructor forwards the context, looper, integer and both connection
 * listeners to its superclass, with null as the final argument.
 */
package ads.signal;

import android.content.Context;
import android.os.Looper;

public abstract class ServiceClient extends com.google.android.gms.common.internal.b_2 {
    protected ServiceClient(Context context, Looper looper, int i, connection.ConnectionListener connectionListener, connection.FailureListener failureListener) {
        super(context, looper, i, connectionListener, failureListener, null);
    }
}
