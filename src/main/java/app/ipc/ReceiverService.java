package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface; the descriptor string must match the one the service registers.
 */
public interface ReceiverService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public abstract class ReceiverServiceStub extends Binder
            implements ReceiverService {

        /**
         * Cast an IBinder object into a ReceiverService interface,
         * generating a proxy if needed.
         */
        public static app.ipc.ReceiverService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Inside the same process the local object is returned directly, with no marshalling.
            IInterface iin = obj.queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            if (((iin != null) && (iin instanceof app.ipc.ReceiverService))) {
                return ((app.ipc.ReceiverService) iin);
            }
            // Otherwise every call goes through the proxy and Binder transact.
            return new app.ipc.ReceiverService.ReceiverServiceStub.ReceiverServiceProxy(obj);
        }

        /**
         * Retrieve the default implementation of this interface, or null
         * if none is set.
         */
        public static app.ipc.ReceiverService getDefaultImpl() {
            return app.ipc.ReceiverService.ReceiverServiceStub.ReceiverServiceProxy.defaultImpl;
        }

        /**
         * Proxy that forwards calls to a remote receiver service.
         */
        private static class ReceiverServiceProxy implements app.ipc.ReceiverService {
            private IBinder remote;

            ReceiverServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Send bundle to receiver service
             * @param bundle the bundle to send
             * @return the status returned by the service
             */
            @Override
            public int sendBundle(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, since the service checks it before reading
                    // arguments.
                    data.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                    // The 1/0 flag lets a null bundle travel; the service reads the flag before
                    // the bundle.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Transaction code 1 is sendBundle. A false result falls back to defaultImpl
                    // when one is set; otherwise the reply is read as usual.
                    if (!remote.transact(1, data, reply, 0)) {
                        if (app.ipc.ReceiverService.ReceiverServiceStub.getDefaultImpl() != null) {
                            return app.ipc.ReceiverService.ReceiverServiceStub.getDefaultImpl().sendBundle(bundle);
                        }
                    }
                    // Rethrows any exception the service wrote, before the status int is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels are recycled on every path, including the defaultImpl return.
                    reply.recycle();
                    data.recycle();
                }
            }

            /* Used when the remote transaction is not handled */
            public static app.ipc.ReceiverService defaultImpl;
        }
    }

    /**
     * Send bundle to receiver service
     * @param bundle the bundle to send
     * @return the status returned by the service
     */
    int sendBundle(Bundle bundle) throws RemoteException;

}
