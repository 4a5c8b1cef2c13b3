package app.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityVersionProviderTest {
    private int reads;

    /** The app's resources plus the Unity version string, counting how often it is read. */
    private Context withUnityVersion(Context base) {
        Resources res = base.getResources();
        Resources unity = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                return name.equals("com.google.firebase.crashlytics.unity_version") && type.equals("string") ? 0x7f7f0001 : 0;
            }

            @Override
            public String getString(int id) {
                reads++;
                return id == 0x7f7f0001 ? "2022.3.1f1" : super.getString(id);
            }
        };
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return unity;
            }
        };
    }

    @Test
    public void absentGivesNullThenPresentIsReadOnce() {
        Context app = RuntimeEnvironment.getApplication();
        assertNull(new UnityVersionProvider(app).getUnityVersion());

        UnityVersionProvider provider = new UnityVersionProvider(withUnityVersion(app));
        assertEquals("2022.3.1f1", provider.getUnityVersion());
        assertEquals("2022.3.1f1", provider.getUnityVersion());
        assertEquals(1, reads);
    }
}
