package app.advertising;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of the service side: the object is its own Binder, and subclasses answer calls in
 * onTransact.
 */
public class BinderStubBase extends Binder implements IInterface {
  @Override
  public IBinder asBinder() {
    return this;
  }
}
