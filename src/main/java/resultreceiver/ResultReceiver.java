/*
 * Parcelable that carries a result callback across processes as a binder. When written, it lazily
 * creates one ResultReceiverStub and writes that binder. When read back through CREATOR, the other
 * side wraps the binder with IResultReceiverStub.asInterface. Results arriving on the stub reach
 * notifyResult, which does nothing here unless a subclass overrides it.
 */
package resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint({"BanParcelableUsage"})
public class ResultReceiver implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };
    final Handler handler = null;
    IResultReceiver receiver;

    class ResultReceiverStub extends IResultReceiver.IResultReceiverStub {
        ResultReceiverStub() {
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // handler is final and null, so this always takes the else branch and calls
            // notifyResult on the thread running onTransact.
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler.post(ResultReceiver.this.new ResultRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.notifyResult(resultCode, resultData);
            }
        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.notifyResult(this.resultCode, this.resultData);
        }
    }

    protected void notifyResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The lock makes concurrent writes create a single stub, so every parcel of this object
        // carries the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ResultReceiverStub();
            }
            out.writeStrongBinder(this.receiver.asBinder());
        }
    }

    ResultReceiver(Parcel in) {
        // In the process that wrote the parcel this yields the stub itself; in other processes it
        // yields a proxy.
        this.receiver = IResultReceiver.IResultReceiverStub.asInterface(in.readStrongBinder());
    }
}
