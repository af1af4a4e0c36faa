// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

public class EMOptions {
  /** The one option the stand-in acts on; the others change nothing here (the app sets them to the stand-in's own behaviour). */
  boolean autoDownloadThumbnail = true;

  public void setAppKey(String appKey) {}
  public void setAcceptInvitationAlways(boolean value) {}
  public void setAutoTransferMessageAttachments(boolean value) {}
  public void setAutoDownloadThumbnail(boolean value) { autoDownloadThumbnail = value; }
}
