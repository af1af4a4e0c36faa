// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

import android.net.Uri;

public class EMVoiceMessageBody extends EMFileMessageBody {
  private final int length;

  public EMVoiceMessageBody(Uri voiceUri, int length) {
    super(voiceUri);
    this.length = length;
  }

  public int getLength() { return length; }
  public long getFileSize() { return fileLength; }
}
