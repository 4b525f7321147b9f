/*
 * Handles one media-button broadcast through c_2 callbacks: a() sends the intent's key event to an
 * o_2 built from the context and f.c(), and b() and c() skip that step. Each then runs d(), which
 * calls f.b() and finishes the pending result.
 */
package androidx.media.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.media.c_2;
import android.support.v4.media.session.o_2;
import android.support.v4.media.x_2;
import android.util.Log;
import android.view.KeyEvent;

class a_2 extends c_2 {
	private final Context c;
	private x_2 f;
	private final Intent d;
	private final BroadcastReceiver.PendingResult e;

	a_2(Context context, Intent intent, BroadcastReceiver.PendingResult pendingResult) {

		this.c = context;
		this.d = intent;
		this.e = pendingResult;
	}

	@Override
	public void a() {
		try {
			// Keeps the RemoteException handler valid for the compiler.
			if (false) {
				throw (RemoteException) null;
			}
			new o_2(c, f.c()).a((KeyEvent) d.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
		} catch (RemoteException e) {
			Log.e("MediaButtonReceiver", "Failed to create a media controller", e);
		}
		d();
	}

	@Override
	public void b() {
		d();
	}

	@Override
	public void c() {
		d();
	}

	/**
	 * Must be called before any callback, since a(), b() and c() all reach f through d().
	 */
	void e(x_2 sessionToken) {
		this.f = sessionToken;
	}

	private void d() {
		f.b();
		e.finish();
	}
}
