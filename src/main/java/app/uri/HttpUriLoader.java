package app.uri;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.load.Options;

/**
 * A {@link ModelLoader} for http and https {@link Uri}s that turns them into {@link UrlModel}s
 * and hands them on to another loader.
 */
public class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {

  /**
   * The match is against the scheme as getScheme returns it, so only these exact lowercase strings
   * are accepted.
   */
  private static final Set<String> allowedSchemes =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));

  private final ModelLoader<UrlModel, Data> urlLoader;

  /**
   * A factory for producing {@link InputStream} loaders for {@link android.net.Uri} models.
   */
  public static class HttpUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {
    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // Loading is handed to whatever loader is registered for UrlModel to InputStream.
      return new HttpUriLoader<InputStream>(multiFactory.build(UrlModel.class, InputStream.class));
    }

  }

  public HttpUriLoader(ModelLoader<UrlModel, Data> urlLoader) {
    this.urlLoader = urlLoader;
  }

  @Override
  public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
    // The Uri is passed on in its full string form, so query and fragment are kept.
    UrlModel urlModel = new UrlModel(uri.toString());
    return urlLoader.buildLoadData(urlModel, width, height, options);

  }

  @Override
  public boolean handles(Uri uri) {
    return allowedSchemes.contains(uri.getScheme());
  }



}
