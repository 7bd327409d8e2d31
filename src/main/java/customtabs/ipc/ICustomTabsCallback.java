/*
 * Binder callback interface for Custom Tabs events, with an abstract stub that must be subclassed
 * to receive them. The stub registers itself under the
 * "android.support.customtabs.ICustomTabsCallback" descriptor. Its onTransact unmarshals each
 * incoming transaction code into one of the five callback methods. Each Bundle or Uri argument
 * arrives as an int presence flag followed, when that flag is nonzero, by the parcelled object.
 */
package customtabs.ipc;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICustomTabsCallback extends IInterface {
    void onExtraCallback(String name, Bundle extras);

    void onMessageChannelReady(Bundle extras);

    void onNavigationEvent(int event, Bundle extras);

    void onPostMessage(String message, Bundle extras);

    void onRelationshipValidationResult(int relation, Uri origin, boolean result, Bundle extras);

    abstract class ICustomTabsCallbackStub extends Binder implements ICustomTabsCallback {
        public ICustomTabsCallbackStub() {
            // attachInterface lets queryLocalInterface on this binder return the object itself to
            // same-process callers, so no parcelling happens for them.
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so passing it to a service hands over this very object.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean onRelationshipValidationResult;
            Uri uri;
            Bundle bundle;
            // Code 6 reads the relation int, an optional Uri, a boolean sent as an int, then
            // optional extras. The reads must follow exactly the order in which the sender wrote
            // them.
            if (code == 6) {
                // enforceInterface checks the interface token the sender wrote first and throws
                // SecurityException on a mismatch.
                data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                int relation = data.readInt();
                if (0 != data.readInt()) {
                    uri = (Uri) Uri.CREATOR.createFromParcel(data);
                } else {
                    uri = null;
                }
                // Any nonzero int counts as true, so 1 and -1 both give true.
                onRelationshipValidationResult = 0 != data.readInt();
                Bundle extras;
                if (0 != data.readInt()) {
                    extras = (Bundle) Bundle.CREATOR.createFromParcel(data);
                } else {
                    extras = null;
                }
                onRelationshipValidationResult(relation, uri, onRelationshipValidationResult, extras);
                // Marks the reply as exception-free, so the caller's readException returns
                // normally.
                reply.writeNoException();
                return true;
            } else if (code == 5) {
                data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                String string = data.readString();
                if (0 != data.readInt()) {
                    bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                } else {
                    bundle = null;
                }
                onPostMessage(string, bundle);
                reply.writeNoException();
                return true;
            } else if (code == 4) {
                data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                if (0 != data.readInt()) {
                    bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                } else {
                    bundle = null;
                }
                onMessageChannelReady(bundle);
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                String name = data.readString();
                if (0 != data.readInt()) {
                    bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                } else {
                    bundle = null;
                }
                onExtraCallback(name, bundle);
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                int event = data.readInt();
                if (0 != data.readInt()) {
                    bundle = (Bundle) Bundle.CREATOR.createFromParcel(data);
                } else {
                    bundle = null;
                }
                onNavigationEvent(event, bundle);
                reply.writeNoException();
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("android.support.customtabs.ICustomTabsCallback");
                return true;
            }
        }
    }
}
