/*
 * Binder interface for a Custom Tabs service, plus the client side that calls it across processes.
 * asInterface returns the local implementation when the binder lives in this process, and
 * otherwise wraps it in a proxy. Each proxy method obtains request and reply Parcels, writes the
 * interface token and its arguments, and calls transact with a fixed code (2 warmup, 3 newSession,
 * 4 mayLaunchUrl). It then rethrows any remote exception via readException, reads an int result
 * where nonzero means true, and recycles both parcels in finally even when transact throws.
 */
package customtabs.ipc;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICustomTabsService extends IInterface {
    boolean mayLaunchUrl(ICustomTabsCallback iCustomTabsCallback, Uri uri, Bundle bundle, List<Bundle> list) throws RemoteException;

    boolean newSession(ICustomTabsCallback iCustomTabsCallback) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    abstract class ICustomTabsServiceStub extends Binder implements ICustomTabsService {
        public static ICustomTabsService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // The instanceof check keeps a local object registered under this descriptor from
            // being cast unless it really implements this interface.
            if (iInterface == null || !(iInterface instanceof ICustomTabsService)) {
                return new ICustomTabsServiceProxy(binder);
            }
            return (ICustomTabsService) iInterface;
        }

        private static class ICustomTabsServiceProxy implements ICustomTabsService {
            /**
             * Every call goes through this binder, and asBinder returns it so the proxy can be
             * passed on as the same binder.
             */
            private IBinder remote;

            ICustomTabsServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    _data.writeLong(flags);
                    // Flag 0 makes a blocking two-way call, so the reply is filled before
                    // readException runs.
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is sent as a null binder; otherwise the service gets the
                    // callback's binder to call back on.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri _uri, Bundle options, List<Bundle> otherLikelyBundles) throws RemoteException {
                // Starts true and turns false only on a zero reply, which gives the same mapping
                // as the other two methods.
                boolean result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    IBinder iBinder = callback != null ? callback.asBinder() : null;
                    _data.writeStrongBinder(iBinder);
                    // Each optional argument is preceded by 1 or 0 so the receiver knows whether
                    // to read it, and the receiving side must read in this same order.
                    if (_uri != null) {
                        _data.writeInt(1);
                        _uri.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (options != null) {
                        _data.writeInt(1);
                        options.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Parcel writes a null list as count -1, and otherwise writes the count
                    // followed by each Bundle with its own presence flag.
                    _data.writeTypedList(otherLikelyBundles);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
