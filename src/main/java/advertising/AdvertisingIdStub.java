/*
 * Turns a binder into an AdvertisingIdService. Null yields null, and a local object registered
 * under the interface descriptor is returned as is. Any other binder is wrapped in a new
 * AdvertisingIdProxy.
 */
package advertising;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdStub extends BaseStub implements AdvertisingIdService {
    public static AdvertisingIdService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        if (queryLocalInterface instanceof AdvertisingIdService) {
            return (AdvertisingIdService) queryLocalInterface;
        }
        return new AdvertisingIdProxy(iBinder);
    }
}
