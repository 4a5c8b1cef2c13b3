/*
 * Base for binder proxies that holds the remote binder and its descriptor, builds token-headed
 * requests and sends blocking transactions.
 */
package app.advertising;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  protected BinderProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return binder;
  }

  protected final Parcel obtainRequestParcel() {
    final Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  /**
   * Always recycles data; recycles the reply only on failure, otherwise the caller owns it and
   * must recycle it.
   */
  protected final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
    final Parcel reply = Parcel.obtain();

    try {
      binder.transact(code, data, reply, 0);
      // Rethrows an exception that the remote side wrote into the reply.
      reply.readException();
    } catch (RemoteException | RuntimeException ex) {
      reply.recycle();
      throw ex;
    } finally {
      data.recycle();
    }

    return reply;
  }
}
