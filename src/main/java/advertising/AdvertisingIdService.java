/*
 * Three binder calls: read the id string, read a limit-tracking flag, and send an opt-out flag.
 */
package advertising;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    boolean setOptOut(boolean z) throws RemoteException;

    String getAdvertisingId() throws RemoteException;

    boolean isLimitAdTrackingEnabled() throws RemoteException;
}
