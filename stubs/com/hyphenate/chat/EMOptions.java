// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

public class EMOptions {
  String appKey;
  boolean acceptInvitationAlways = true, autoTransferMessageAttachments = true, autoDownloadThumbnail = true;

  public void setAppKey(String appKey) { this.appKey = appKey; }
  public void setAcceptInvitationAlways(boolean value) { acceptInvitationAlways = value; }
  public void setAutoTransferMessageAttachments(boolean value) { autoTransferMessageAttachments = value; }
  public void setAutoDownloadThumbnail(boolean value) { autoDownloadThumbnail = value; }
}
