/*
 * Client side of the advertising id binder interface. Each method builds a request headed by the
 * interface token and sends it under its own transaction code through transactAndRead. It then
 * reads one value from the reply and recycles the reply; transactAndRead has already recycled the
 * request.
 */
package advertising;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends BaseProxy implements AdvertisingIdService {
    @Override
    public final boolean setOptOut(boolean value) throws RemoteException {
        Parcel parcel = newRequestParcel();
        ParcelCodec.writeBoolean(parcel, value);
        // parcel now holds the reply, since the request was recycled inside transactAndRead.
        parcel = transactAndRead(2, parcel);
        value = ParcelCodec.readBoolean(parcel);
        parcel.recycle();
        return value;
    }

    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel parcel = transactAndRead(1, newRequestParcel());
        String id = parcel.readString();
        parcel.recycle();
        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        Parcel parcel = transactAndRead(6, newRequestParcel());
        boolean limitTracking = ParcelCodec.readBoolean(parcel);
        parcel.recycle();
        return limitTracking;
    }

    AdvertisingIdProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }
}
