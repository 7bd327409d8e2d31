/*
 * Binder interface for delivering a result code and an optional Bundle. Its stub turns incoming
 * transaction code 1 into an onReceiveResult call, and asInterface returns a proxy for binders
 * from another process. Result data arrives as the code, a presence flag and then the Bundle when
 * the flag is nonzero.
 */
package resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    void onReceiveResult(int resultCode, Bundle resultData);

    abstract class IResultReceiverStub extends Binder implements IResultReceiver {
        public IResultReceiverStub() {
            // Registers this object under the descriptor, so asInterface in the same process gets
            // it back instead of a proxy.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static IResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (iInterface == null || !(iInterface instanceof IResultReceiver)) {
                return new IResultReceiverProxy(binder);
            }
            return (IResultReceiver) iInterface;
        }

        private static class IResultReceiverProxy implements IResultReceiver {
            private IBinder remote;

            IResultReceiverProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // calls through this proxy are not forwarded
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle bundle = null;
            // Any other code either gets the descriptor written for the one fixed code or falls to
            // Binder's default handling.
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("android.support.v4.os.IResultReceiver");
                return true;
            }
            data.enforceInterface("android.support.v4.os.IResultReceiver");
            int resultCode = data.readInt();
            if (data.readInt() != 0) {
                bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
            }
            onReceiveResult(resultCode, bundle);
            // No reply data is written for code 1.
            return true;
        }
    }
}
