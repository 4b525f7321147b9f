/*
 * Client side of a Binder interface: a call builds its request with newRequestParcel, which writes
 * the descriptor as interface token, then hands it to one send method, which transacts on the held
 * IBinder and recycles the request.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
	private final IBinder remote;
	private final String descriptor;

	protected final Parcel newRequestParcel() {
		Parcel obtain = Parcel.obtain();
		obtain.writeInterfaceToken(this.descriptor);
		return obtain;
	}

	protected final void sendOneWay(Parcel data) {
		try {
			IBinder iBinder = this.remote;
			// Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the call does not
			// wait.
			iBinder.transact(1, data, (Parcel) null, 1);
		} catch (RemoteException e) {
			throw sneakyThrow(e);
		} finally {
			data.recycle();
		}
	}

	/**
	 * The caller owns the returned reply and must recycle it; readException first rethrows an
	 * exception the remote side wrote.
	 */
	protected final Parcel transactForReply(int i, Parcel data) throws RemoteException {
		Parcel obtain = Parcel.obtain();
		try {
			this.remote.transact(i, data, obtain, 0);
			obtain.readException();
			return obtain;
		} catch (RuntimeException e) {
			obtain.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}

	protected final void transactVoid(int i, Parcel data) throws RemoteException {
		Parcel obtain = Parcel.obtain();
		try {
			this.remote.transact(i, data, obtain, 0);
			obtain.readException();
		} finally {
			data.recycle();
			obtain.recycle();
		}
	}

	protected RemoteProxy(IBinder iBinder, String str) {
		this.remote = iBinder;
		this.descriptor = str;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
