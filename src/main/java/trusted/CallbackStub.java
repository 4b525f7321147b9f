/*
 * Turns a binder into the callback interface: a local object registered under the callback
 * descriptor is returned as is, and any other binder is wrapped in CallbackProxy.
 */
package trusted;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class CallbackStub extends Binder implements
        ITrustedWebActivityCallback {

    public static ITrustedWebActivityCallback asInterface(IBinder service) {
        IInterface queriedInterface =
                service.queryLocalInterface(
                        "android.support.customtabs.trusted.ITrustedWebActivityCallback");
        // The instanceof check keeps a local object of another type from being cast.
        if (queriedInterface != null &&
                (queriedInterface instanceof ITrustedWebActivityCallback)) {
            return (ITrustedWebActivityCallback) queriedInterface;
        } else {
            return new CallbackProxy(service);
        }
    }

}
