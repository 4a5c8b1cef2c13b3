package app.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UriLoadersTest {
  @Test
  public void localLoaderBuildsStreamFetcherKeyedByUri() {
    Uri uri = Uri.parse("content://media/external/images/1");
    ModelLoader<Uri, InputStream> loader = new LocalUriLoader.StreamFactory(
        RuntimeEnvironment.getApplication().getContentResolver()).build(null);
    assertTrue(loader.handles(uri));
    assertFalse(loader.handles(Uri.parse("http://example.com/a.png")));
    ModelLoader.LoadData<InputStream> data = loader.buildLoadData(uri, 10, 10, new Options());
    assertEquals(new ObjectKey(uri), data.sourceKey);
    assertTrue(data.fetcher instanceof StreamLocalUriFetcher);
  }

  @Test
  public void httpLoaderHandsGlideUrlToUrlLoader() {
    HttpUriLoader<InputStream> loader = new HttpUriLoader<>(new HttpGlideUrlLoader());
    Uri uri = Uri.parse("https://example.com/a.png?x=1");
    assertTrue(loader.handles(uri));
    assertFalse(loader.handles(Uri.parse("file:///sdcard/a.png")));
    assertEquals(new GlideUrl("https://example.com/a.png?x=1"),
        loader.buildLoadData(uri, 10, 10, new Options()).sourceKey);
  }
}
