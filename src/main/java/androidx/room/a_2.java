/*
 * Decodes Binder transactions for the invalidation descriptor and calls this object cast to c_2:
 * code 1 passes a callback and a string to x4 and replies with its int, code 2 passes a callback
 * and an int to Z2, and code 3 passes an int and a string array to U with no reply.
 */
package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import invalidation.InvalidationCallback;
import invalidation.MultiInstanceInvalidationInterface;

public abstract class a_2 extends Binder implements MultiInstanceInvalidationInterface {
	public a_2() {
		// Registering under the descriptor lets queryLocalInterface return this object to callers
		// in the same process.
		this.attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code != 1) {
			if (code != 2) {
				if (code != 3) {
					// 1598968902 is IBinder.INTERFACE_TRANSACTION, answered with the descriptor.
					if (code != 1598968902) {
						return super.onTransact(code, data, reply, flags);
					} else {
						reply.writeString("androidx.room.IMultiInstanceInvalidationService");
						return true;
					}
				} else {
					// enforceInterface throws SecurityException when the caller wrote another
					// descriptor; the fields after it must be read in the order written.
					data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
					int clientId = data.readInt();
					String[] tables = data.createStringArray();
					((c_2) this).U(clientId, tables);
					return true;
				}
			} else {
				data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
				InvalidationCallback callback = invalidation.InvalidationServiceAdapter.asInterface(data.readStrongBinder());
				int id = data.readInt();
				((c_2) this).Z2(callback, id);
				reply.writeNoException();
				return true;
			}
		} else {
			data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
			InvalidationCallback callback2 = invalidation.InvalidationServiceAdapter.asInterface(data.readStrongBinder());
			String name = data.readString();
			int result = ((c_2) this).x4(callback2, name);
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
	}
}
