/*
 * Binder interface exposing an advertising identifier, its limit-ad-tracking flag and an opt-out
 * setter.
 */
package app.advertising;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
  boolean isLimitAdTrackingEnabled() throws RemoteException;

  String getId() throws RemoteException;

  boolean setOptOut(boolean optOut) throws RemoteException;
}
