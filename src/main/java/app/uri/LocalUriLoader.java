/*
 * Loads local URIs for Glide. handles accepts only the file, android.resource and content schemes.
 * buildLoadData keys each load by its URI and asks a DataFetcherFactory for the fetcher. Each
 * nested factory is both the ModelLoaderFactory Glide calls and the DataFetcherFactory it passes
 * into the loader, so one ContentResolver serves every load it builds, producing InputStream,
 * ParcelFileDescriptor or AssetFileDescriptor data.
 */
package app.uri;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads local {@link Uri}s with the file, android.resource and content schemes.
 *
 * @param <Data> The type of data that the loader will load from the {@link Uri}.
 */
public class LocalUriLoader<Data> implements ModelLoader<Uri, Data> {

  /**
   * Schemes are compared by exact string match, so a URI with no scheme, where getScheme is null,
   * or with an upper-case scheme is not handled.
   */
  private static final Set<String> allowedSchemes =
      Collections.unmodifiableSet(new HashSet<>(
          Arrays.asList(
              ContentResolver.SCHEME_FILE,
              ContentResolver.SCHEME_ANDROID_RESOURCE,
              ContentResolver.SCHEME_CONTENT)));

  private final DataFetcherFactory<Data> fetcherFactory;

  public LocalUriLoader(DataFetcherFactory<Data> fetcherFactory) {
    this.fetcherFactory = fetcherFactory;
  }

  @Override
  public LoadData<Data> buildLoadData(Uri uri, int width, int height, Options options) {
    // The key depends only on the URI, so the same URI requested at different sizes or options
    // shares one cache key; width, height and options are not used here.
    return new LoadData<>(new ObjectKey(uri), fetcherFactory.createFetcher(uri));
  }

  @Override
  public boolean handles(Uri uri) {
    return allowedSchemes.contains(uri.getScheme());
  }


  /**
   * Factory for loading {@link InputStream}s from {@link Uri}s.
   */
  public static class StreamFactory implements ModelLoaderFactory<Uri, InputStream>, DataFetcherFactory<InputStream> {
    /**
     * Shared by every loader and fetcher this factory builds.
     */
    private final ContentResolver resolver;

    public StreamFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // The factory passes itself in as the fetcher source; multiFactory is not consulted.
      return new LocalUriLoader<>(this);
    }

    @Override
    public void teardown() {}

    /**
     * Each call returns a new fetcher for the URI, which reads it through the resolver as a
     * stream.
     */
    @Override
    public DataFetcher<InputStream> createFetcher(Uri uri) {
      return new StreamLocalUriFetcher(resolver, uri);
    }
  }

  /**
   * Factory for loading {@link ParcelFileDescriptor}s from {@link Uri}s.
   */
  public static class ParcelFileDescriptorFactory implements ModelLoaderFactory<Uri, ParcelFileDescriptor>, DataFetcherFactory<ParcelFileDescriptor> {
    private final ContentResolver resolver;

    public ParcelFileDescriptorFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override
    public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      return new LocalUriLoader<>(this);
    }

    @Override
    public void teardown() {}

    /**
     * Opens the URI as a ParcelFileDescriptor through the resolver.
     */
    @Override
    public DataFetcher<ParcelFileDescriptor> createFetcher(Uri uri) {
      return new FileDescriptorLocalUriFetcher(resolver, uri);
    }
  }

  /**
   * Factory for loading {@link AssetFileDescriptor}s from {@link Uri}s.
   */
  public static final class AssetFileDescriptorFactory implements ModelLoaderFactory<Uri, AssetFileDescriptor>, DataFetcherFactory<AssetFileDescriptor> {
    private final ContentResolver resolver;

    public AssetFileDescriptorFactory(ContentResolver resolver) {
      this.resolver = resolver;
    }

    @Override
    public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      return new LocalUriLoader<>(this);
    }

    @Override
    public void teardown() {}

    /**
     * Opens the URI as an AssetFileDescriptor through the resolver.
     */
    @Override
    public DataFetcher<AssetFileDescriptor> createFetcher(Uri uri) {
      return new AssetFileDescriptorLocalUriFetcher(resolver, uri);
    }
  }

  /**
   * Interface for building a specific type of {@link DataFetcher} for a local {@link Uri}.
   *
   * @param <Data> The type of data that the {@link DataFetcher} will return.
   */
  public interface DataFetcherFactory<Data> {
    /**
     * Called once per buildLoadData with the URI being loaded.
     */
    DataFetcher<Data> createFetcher(Uri uri);
  }
}
