/*
 * Client side of the advertising-ID binder interface. Each call builds a request parcel headed by
 * the interface descriptor and sends it with a fixed transaction code through transactAndRead. It
 * then decodes the single reply value and recycles the reply.
 */
package app.advertising;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends BinderProxy implements AdvertisingIdService {
  AdvertisingIdServiceProxy(IBinder binder) {
    super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
  }

  @Override
  public final boolean isLimitAdTrackingEnabled() throws RemoteException {
    // The request carries only the interface token, and the boolean is read before recycle returns
    // the reply to the parcel pool.
    final Parcel reply = transactAndRead(6, obtainRequestParcel());
    final boolean result = ParcelHelper.readBoolean(reply);
    reply.recycle();
    return result;
  }

  @Override
  public final String getId() throws RemoteException {
    final Parcel reply = transactAndRead(1, obtainRequestParcel());
    final String id = reply.readString();
    reply.recycle();
    return id;
  }

  @Override
  public final boolean setOptOut(boolean optOutValue) throws RemoteException {
    final Parcel parcel = obtainRequestParcel();
    // The flag is written after the interface token that obtainRequestParcel put first.
    ParcelHelper.writeBoolean(parcel, optOutValue);

    final Parcel reply = transactAndRead(2, parcel);

    final boolean result = ParcelHelper.readBoolean(reply);
    reply.recycle();
    return result;
  }
}
