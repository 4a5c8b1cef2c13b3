package app.uri;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * A {@link ModelLoader} for http and https {@link Uri}s that turns them into {@link GlideUrl}s
 * and hands them on to another loader.
 */
public class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {

  /**
   * The match is against the scheme as getScheme returns it, so only these exact lowercase strings
   * are accepted.
   */
  private static final Set<String> allowedSchemes =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));

  private final ModelLoader<GlideUrl, Data> urlLoader;

  /**
   * A factory for producing {@link InputStream} loaders for {@link android.net.Uri} models.
   */
  public static class HttpUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // Loading is handed to whatever loader is registered for GlideUrl to InputStream.
      return new HttpUriLoader<InputStream>(multiFactory.build(GlideUrl.class, InputStream.class));
    }

    @Override
    public void teardown() {}
  }

  public HttpUriLoader(ModelLoader<GlideUrl, Data> urlLoader) {
    this.urlLoader = urlLoader;
  }

  @Override
  public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
    // The Uri is passed on in its full string form, so query and fragment are kept.
    GlideUrl urlModel = new GlideUrl(uri.toString());
    return urlLoader.buildLoadData(urlModel, width, height, options);

  }

  @Override
  public boolean handles(Uri uri) {
    return allowedSchemes.contains(uri.getScheme());
  }



}
