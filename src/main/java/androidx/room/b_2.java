package androidx.room;

import android.os.IInterface;
import android.os.RemoteCallbackList;

class b_2 extends RemoteCallbackList {
	final MultiInstanceInvalidationService a;

	b_2(MultiInstanceInvalidationService multiInstanceInvalidationService) {
		this.a = multiInstanceInvalidationService;
	}

	@Override
	public void onCallbackDied(IInterface callback, Object cookie) {
		IMultiInstanceInvalidationCallback invalidationCallback = (IMultiInstanceInvalidationCallback) callback;
		// Removes the dead client's entry from a.mClientNames, keyed by the Integer cookie given at
		// registration. A cookie that is not an Integer throws ClassCastException.
		a.mClientNames.remove(Integer.valueOf((Integer) cookie));
	}
}
