/*
 * Turns a raw IBinder into an AdvertisingIdService, preferring an in-process implementation and
 * otherwise wrapping the binder in a proxy; a null binder yields null.
 */
package app.advertising;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdServiceStub extends BinderStubBase implements AdvertisingIdService {
  public static AdvertisingIdService asInterface(IBinder binder) {
    if (binder == null) return null;

    IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    if (local instanceof AdvertisingIdService) return (AdvertisingIdService) local;

    return new AdvertisingIdServiceProxy(binder);
  }
}
