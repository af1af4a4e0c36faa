// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import java.io.File;

public class UriUtils {
  /** A URI as it is, or a bare path as a file URI. */
  public static Uri getLocalUriFromString(String url) {
    Uri uri = Uri.parse(url);
    return uri.getScheme() == null ? Uri.fromFile(new File(url)) : uri;
  }

  /** A file URI's path; null for content, which has none. */
  public static String getFilePath(Context context, Uri uri) {
    return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? null : uri.getPath();
  }
}
