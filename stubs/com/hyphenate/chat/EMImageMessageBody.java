// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
// The server makes no smaller thumbnail: an image is its own.
package com.hyphenate.chat;

import android.net.Uri;
import com.hyphenate.EMCallBack;
import java.io.File;
import java.io.IOException;

public class EMImageMessageBody extends EMFileMessageBody {
  public EMImageMessageBody(Uri imageUri) {
    super(imageUri);
    thumbUri = imageUri;
  }

  @Override File upload(EMCallBack callback) throws IOException {
    File file = super.upload(callback);
    thumbUrl = remoteUrl;
    thumbSecret = secret;
    measure(file);
    return file;
  }

  public Uri thumbnailLocalUri() { return thumbUri; }
  public String getThumbnailSecret() { return thumbSecret; }
  public int getWidth() { return width; }
  public int getHeight() { return height; }
}
