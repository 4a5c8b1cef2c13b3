package app.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdServiceProxyTest {
  /** Service side: decodes each call from the request Parcel and writes its answer. */
  static class LocalService extends AdvertisingIdServiceStub {
    boolean optOut;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
      reply.writeNoException();
      if (code == 1) {
        reply.writeString(getId());
      } else if (code == 2) {
        optOut = ParcelHelper.readBoolean(data);
        ParcelHelper.writeBoolean(reply, setOptOut(optOut));
      } else if (code == 6) {
        ParcelHelper.writeBoolean(reply, isLimitAdTrackingEnabled());
      } else {
        return false;
      }
      return true;
    }

    @Override public String getId() { return "38400000-8cf0-11bd-b23e-10b96e40000d"; }
    @Override public boolean isLimitAdTrackingEnabled() { return optOut; }
    @Override public boolean setOptOut(boolean value) { return true; }
  }

  @Test
  public void proxyMarshalsCallsThroughTheBinder() throws Exception {
    LocalService service = new LocalService();
    AdvertisingIdService proxy = AdvertisingIdServiceStub.asInterface(service);
    assertTrue(proxy instanceof AdvertisingIdServiceProxy);

    assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", proxy.getId());
    assertTrue(proxy.setOptOut(false));
    assertFalse(service.optOut);
    assertFalse(proxy.isLimitAdTrackingEnabled());
  }
}
