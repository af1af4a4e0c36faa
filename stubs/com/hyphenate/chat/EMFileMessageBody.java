// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

import android.graphics.BitmapFactory;
import android.net.Uri;
import com.hyphenate.EMCallBack;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class EMFileMessageBody extends EMMessageBody {
  public enum EMDownloadStatus { DOWNLOADING, SUCCESSED, FAILED, PENDING }

  Uri localUri;
  String remoteUrl = "", secret = "";
  final String displayName;
  long fileLength;
  EMDownloadStatus downloadStatus = EMDownloadStatus.SUCCESSED;
  /** An image's or a video's thumbnail: its local copy, remote URL, secret and size. */
  Uri thumbUri;
  String thumbUrl = "", thumbSecret = "";
  int width, height;

  public EMFileMessageBody(Uri localUri) {
    this.localUri = localUri;
    displayName = localUri.getLastPathSegment();
  }

  public Uri getLocalUri() { return localUri; }
  public String getRemoteUrl() { return remoteUrl; }
  public String getSecret() { return secret; }
  public String displayName() { return displayName; }
  public EMDownloadStatus downloadStatus() { return downloadStatus; }

  /** Sends the file to the server (it must exist); gives the server's copy. */
  File upload(EMCallBack callback) throws IOException {
    secret = UUID.randomUUID().toString();
    File file = ChatServer.upload(localUri, secret, callback);
    remoteUrl = ChatServer.URL + file.getName();
    fileLength = file.length();
    return file;
  }

  void measure(File image) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(image.getPath(), options);
    width = options.outWidth;
    height = options.outHeight;
  }

  /** Not downloaded yet; the thumbnail is, when thumbnails download on their own. */
  @Override EMMessageBody receivedIn(File dir) {
    try {
      EMFileMessageBody body = (EMFileMessageBody) clone();
      body.localUri = Uri.fromFile(new File(dir, remoteUrl.substring(ChatServer.URL.length())));
      body.downloadStatus = EMDownloadStatus.PENDING;
      if (thumbUri != null) {
        body.thumbUri = Uri.fromFile(new File(dir, "thumb-" + thumbUrl.substring(ChatServer.URL.length())));
        if (EMClient.getInstance().options.autoDownloadThumbnail) ChatServer.download(thumbUrl, thumbSecret, new File(body.thumbUri.getPath()));
      }
      return body;
    } catch (CloneNotSupportedException | IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
