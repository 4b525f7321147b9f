/*
 * Receiving side of the trusted web activity service binder: each transaction code is unpacked
 * from the Parcel, dispatched to one abstract method of ITrustedWebActivityService, and its result
 * written back. Subclasses supply the methods; the stub keeps the wire format, where a nullable
 * Bundle is preceded by an int flag.
 */
package trusted;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceStub extends Binder implements
        trusted.ITrustedWebActivityService {

    /**
     * Registering this object under the descriptor lets same-process callers get it from
     * queryLocalInterface instead of going through a proxy.
     */
    public ServiceStub() {
        attachInterface(this, "android.support.customtabs.trusted.ITrustedWebActivityService");
    }

    @Override public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        Bundle result;
        switch (code) {
            // Answers the standard descriptor query so callers can check which interface this
            // binder implements.
            case INTERFACE_TRANSACTION: {
                reply.writeString("android.support.customtabs.trusted.ITrustedWebActivityService");
                return true;
            }
            case 4: {
                // enforceInterface throws SecurityException when the caller's leading token is not
                // this descriptor, so each case checks it before reading arguments.
                data.enforceInterface("android.support.customtabs.trusted.ITrustedWebActivityService");
                int intResult = this.N0();
                reply.writeNoException();
                reply.writeInt(intResult);
                return true;
            }
            case 9: {
                data.enforceInterface("android.support.customtabs.trusted.ITrustedWebActivityService");
                String text;
                text = data.readString();
                Bundle args;
                // A zero flag means the caller sent no Bundle and the argument is null; any other
                // value means a Bundle follows. Reads must follow the caller's write order:
                // string, flagged Bundle, binder.
                if ((0 != data.readInt())) {
                    args = Bundle.CREATOR.createFromParcel(data);
                } else {
                    args = null;
                }
                IBinder binder;
                binder = data.readStrongBinder();
                t3(text, args, binder);
                reply.writeNoException();
                // The Bundle returned by t3 is dropped; the reply carries only the 0 flag, which a
                // reader treats as a null Bundle.
                reply.writeInt(0);
                return true;
            }
            case 2: {
                data.enforceInterface("android.support.customtabs.trusted.ITrustedWebActivityService");
                Bundle arg;
                if ((0 != data.readInt())) {
                    arg = Bundle.CREATOR.createFromParcel(data);
                } else {
                    arg = null;
                }
                result = this.c2(arg);
                reply.writeNoException();
                // Flag 1 says a Bundle follows; writing it with flag 1 marks it as a return value.
                reply.writeInt(1);
                result.writeToParcel(reply, 1);
                return true;
            }
            case 3: {
                data.enforceInterface("android.support.customtabs.trusted.ITrustedWebActivityService");
                Bundle arg;
                if ((0 != data.readInt())) {
                    arg = Bundle.CREATOR.createFromParcel(data);
                } else {
                    arg = null;
                }
                this.W1(arg);
                reply.writeNoException();
                // W1 returns nothing, so the reply holds only the no-exception header.
                return true;
            }
            case 6: {
                data.enforceInterface("android.support.customtabs.trusted.ITrustedWebActivityService");
                Bundle arg;
                if ((0 != data.readInt())) {
                    arg = Bundle.CREATOR.createFromParcel(data);
                } else {
                    arg = null;
                }
                result = this.e1(arg);
                reply.writeNoException();
                reply.writeInt(1);
                result.writeToParcel(reply, 1);
                return true;
            }
            case 5: {
                data.enforceInterface("android.support.customtabs.trusted.ITrustedWebActivityService");
                result = this.K1();
                reply.writeNoException();
                reply.writeInt(1);
                result.writeToParcel(reply, 1);
                return true;
            }
            case 7: {
                data.enforceInterface("android.support.customtabs.trusted.ITrustedWebActivityService");
                result = this.a1();
                reply.writeNoException();
                reply.writeInt(1);
                result.writeToParcel(reply, 1);
                return true;
            }
            default: {
                // Unknown codes go to Binder, which handles its own system codes and returns false
                // for the rest.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }


}
