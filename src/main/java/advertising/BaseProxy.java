/*
 * Shared binder plumbing for proxies: newRequestParcel starts a request with the stored interface
 * token. transactAndRead sends it as a blocking two-way call (flags 0) and returns the reply. The
 * request is always recycled, but the reply is recycled only on failure, so on success the caller
 * must recycle it.
 */
package advertising;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected final Parcel transactAndRead(int event, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(event, data, reply, 0);
            // Throws if the remote side wrote an exception into the reply.
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    // The given descriptor is ignored; the advertising id service's one is always used
    protected BaseProxy(IBinder iBinder, String descriptor) {
        this.binder = iBinder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
