package trusted;

import android.os.IBinder;

/**
 * Wraps a remote binder as an ITrustedWebActivityCallback.
 */
class CallbackProxy implements ITrustedWebActivityCallback {

    /**
     * asBinder hands this same binder back, so it can be passed on again.
     */
    private IBinder mRemote;

    CallbackProxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

}
