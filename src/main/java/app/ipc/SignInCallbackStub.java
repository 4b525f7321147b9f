/*
 * Receiving end of a Binder interface: onTransact checks the interface token, passes the parcel
 * and each argument's CREATOR to c_2.a, and acknowledges each known code with an empty reply. The
 * object must itself be an r5.a_2, and for code 8 also a j0_2, because onTransact casts this to
 * both.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.ipc.c_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.j0_2;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

public class SignInCallbackStub extends Binder implements IInterface {
	@Override
	public final IBinder asBinder() {
		return this;
	}

	protected SignInCallbackStub(String str) {
		attachInterface(this, str);
	}

	@Override
	public final boolean onTransact(int i, Parcel parcel, Parcel reply, int flags) throws RemoteException {
		// 16777215 is IBinder.LAST_CALL_TRANSACTION; higher codes are system transactions left to
		// Binder, and only those it does not handle fall through to the switch below.
		if (i <= 16777215) {
			parcel.enforceInterface(getInterfaceDescriptor());
		} else if (super.onTransact(i, parcel, reply, flags)) {
			return true;
		}
		r5.a_2 callbacks = (r5.a_2) this;
		switch (i) {
			case 3:
				ConnectionResult connectionResult = (ConnectionResult) c_2.a(parcel, ConnectionResult.CREATOR);
				zaa payload = (zaa) c_2.a(parcel, zaa.CREATOR);
				break;
			case 4:
				Status status = (Status) c_2.a(parcel, Status.CREATOR);
				break;
			case 6:
				Status status2 = (Status) c_2.a(parcel, Status.CREATOR);
				break;
			case 7:
				Status status3 = (Status) c_2.a(parcel, Status.CREATOR);
				GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) c_2.a(parcel, GoogleSignInAccount.CREATOR);
				break;
			case 8:
				((j0_2) callbacks).Y1((zak) c_2.a(parcel, zak.CREATOR));
				break;
			case 9:
				zag signInPayload = (zag) c_2.a(parcel, zag.CREATOR);
				break;
			// Unknown codes return false with nothing written to the reply.
			default:
				return false;
		}
		reply.writeNoException();
		return true;
	}
}
