package font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import app.welvilia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class FontResourcesParserTest {
    @Test
    public void parsesProviderFamily() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        XmlPullParser parser = res.getXml(R.font.provider_font_family);
        FontResourcesParser.FamilyEntry entry = FontResourcesParser.parse(parser, res);
        assertTrue(entry instanceof FontResourcesParser.ProviderEntry);
        FontResourcesParser.ProviderEntry provider = (FontResourcesParser.ProviderEntry) entry;
        assertEquals("Roboto", provider.getRequest().getQuery());
        assertEquals(900, provider.getTimeoutMs());
    }
}
