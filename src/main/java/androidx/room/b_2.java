package androidx.room;

import android.os.IInterface;
import android.os.RemoteCallbackList;

import invalidation.InvalidationCallback;

class b_2 extends RemoteCallbackList {
	final MultiInstanceInvalidationService a;

	b_2(MultiInstanceInvalidationService multiInstanceInvalidationService) {
		this.a = multiInstanceInvalidationService;
	}

	@Override
	public void onCallbackDied(IInterface callback, Object cookie) {
		InvalidationCallback invalidationCallback = (InvalidationCallback) callback;
		// Removes the dead client's entry from a.o, keyed by the Integer cookie given at
		// registration. A cookie that is not an Integer throws ClassCastException.
		a.o.remove(Integer.valueOf((Integer) cookie));
	}
}
