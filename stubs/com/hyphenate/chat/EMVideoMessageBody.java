// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

import android.net.Uri;
import com.hyphenate.EMCallBack;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class EMVideoMessageBody extends EMFileMessageBody {
  private final int duration;

  public EMVideoMessageBody(Uri videoUri, Uri thumbUri, int duration) {
    super(videoUri);
    this.thumbUri = thumbUri;
    this.duration = duration;
  }

  /** The cover goes up as the thumbnail. */
  @Override File upload(EMCallBack callback) throws IOException {
    File file = super.upload(callback);
    thumbSecret = UUID.randomUUID().toString();
    File thumb = ChatServer.upload(thumbUri, thumbSecret, callback);
    thumbUrl = ChatServer.URL + thumb.getName();
    measure(thumb);
    return file;
  }

  public int getDuration() { return duration; }
  public long getVideoFileLength() { return fileLength; }
  public String getThumbnailUrl() { return thumbUrl; }
  public Uri getLocalThumbUri() { return thumbUri; }
  public String getThumbnailSecret() { return thumbSecret; }
  public int getThumbnailWidth() { return width; }
  public int getThumbnailHeight() { return height; }
}
