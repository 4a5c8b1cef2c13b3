/*
 * Launches Android share and view intents: app invites, optionally aimed at the Facebook app, a
 * store-page opener that falls back from the market URI to the web store, and video sharing for a
 * recording. A recording's file path is first turned into a MediaStore content URI, either found
 * by its data path or inserted as a new row, and that URI is attached to a chooser intent.
 */
package com.welvilia.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.welvilia.R;

import app.welvilia.util.AppNavigator;
import app.welvilia.util.ErrorReporter;
import com.welvilia.login.DeviceNames;
import com.welvilia.model.Recording;
import media.MediaTypes;
import org.apache.commons.lang3.StringUtils;

public class ShareHelper {

  /**
   * Adds a percent-encoded referrer to the link. The Facebook variant appends an encoded medium
   * value inside that referrer and sends straight to the Facebook package. Failures there are
   * reported instead of falling back to the chooser.
   */
  public static void shareApp(Context context, String subject, String appUrl, String chooserTitle, boolean withFacebook) {
    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

    final String baseUrl = appUrl + "&referrer=utm_source%3Dandroid_share";
    if (withFacebook && isFacebookInstalled(context)) {
      shareIntent.putExtra(Intent.EXTRA_TEXT, baseUrl + "%26utm_medium%3Dfb");
      try {
        shareToFacebook(context, shareIntent);
      } catch (Exception e) {
        ErrorReporter.report(e);
      }
    } else {
      shareIntent.putExtra(Intent.EXTRA_TEXT, baseUrl);
      context.startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }
  }

  /**
   * Looks up the video row whose DATA column equals the absolute path. If none exists, it inserts
   * one with DATE_ADDED in seconds, type video/mp4 and the path. It returns null only if that
   * insert throws.
   */
  private static Uri getVideoUriForPath(Activity context, final String video) {
    final Uri base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    final String[] projection = new String[] {
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.TITLE,
    };
    final String selection = MediaStore.Video.Media.DATA + " = ?";
    final String selectArgs[] = { video };

    final ContentResolver contentResolver = context.getContentResolver();
    final Cursor cursor = contentResolver.query(base, projection, selection, selectArgs, null);
    // Assumes query() returned a cursor.
    final boolean insertNew = cursor.getCount() == 0;

    if (insertNew) {
      cursor.close();
      final ContentValues values = new ContentValues(4);
      final long currentTimeMillis = System.currentTimeMillis();

      values.put(MediaStore.Video.Media.DATE_ADDED, currentTimeMillis / 1000L);
      values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
      values.put(MediaStore.Video.Media.DATA, video);
      final ContentResolver baseResolver = context.getBaseContext().getContentResolver();
      try {
        return baseResolver.insert(base, values);
      } catch (Exception e) {
        ErrorReporter.report(e);
        return null;
      }
    } else {
      cursor.moveToFirst();
      final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
      final String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
      cursor.close();
      // The URI is built from the row's _ID under the external Files collection.
      return MediaStore.Files.getContentUri("external", id);
    }
  }

  public static void openStorePage(final Context context) {
    // With no market URL, the web store page opens directly. Otherwise, the market intent is tried
    // first and the web page is used if no activity can handle it.
    if (StringUtils.isEmpty(WelviLiaApp.marketUrl)) {
      final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WelviLiaApp.webStoreUrl));
      AppNavigator.startActivitySafely(context, intent);
      return;
    }
    try {
      final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WelviLiaApp.marketUrl));
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WelviLiaApp.webStoreUrl));
      AppNavigator.startActivitySafely(context, webIntent);
    }
  }

  public static boolean isFacebookInstalled(Context context) {
    return AppNavigator.isPackageInstalled(context, "com.facebook.katana");
  }

  public static void shareAppLink(Context context, boolean forFacebook) {
    // The message text ends with the web store URL, so shareApp's referrer suffix is appended
    // right after it.
    shareApp(context,
        WelviLiaApp.getStringOrNull(R.string.share_app_title),
        WelviLiaApp.getStringOrNull(R.string.share_app_msg) + " " + WelviLiaApp.webStoreUrl,
        WelviLiaApp.getStringOrNull(R.string.share_app_header),
        forFacebook);
  }

  /**
   * Pinning the package makes startActivity throw if Facebook cannot take the intent, which
   * shareApp catches.
   */
  public static void shareToFacebook(Context context, Intent shareIntent) {
    shareIntent.setPackage("com.facebook.katana");
    context.startActivity(shareIntent);
  }

  public static void shareRecording(Activity context, String filePath) {
    // The relative path is resolved under MediaTypes.getStoragePath(); with no content URI,
    // nothing is shared.
    final Uri videoUrl = getVideoUriForPath(context, MediaTypes.getStoragePath() + "/" + filePath);
    if (videoUrl == null) {
      return;
    }

    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("video/*");
    final Recording recording = LocalStorageManager.getInstance().getRecording(filePath);
    String shareTitle;
    // Without stored metadata, a generic title is used. Otherwise, the title combines the
    // check-digit-stripped nickname and the recording date.
    if (recording == null) {
      shareTitle = WelviLiaApp.getStringOrNull(R.string.app_recording);
    } else {
      shareTitle = WelviLiaApp.getFormattedString(R.string.recording_from, DeviceNames.stripCheckDigit(recording.getNickname()), recording.getDate());
    }
    shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUrl);

    try {
      // The chooser result is returned to the activity under request code 2006. Launch errors are
      // reported, not thrown.
      context.startActivityForResult(Intent.createChooser(shareIntent, "share:"), 2006);
    } catch (Exception e) {
        ErrorReporter.report(e);
    }
  }
}
