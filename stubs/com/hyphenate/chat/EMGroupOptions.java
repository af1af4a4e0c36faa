// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

public class EMGroupOptions {
  /** Members in all, the owner too; 0 or less is no limit. */
  public int maxUsers = 200;
  public EMGroupManager.EMGroupStyle style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
  public boolean inviteNeedConfirm;
  public String extField;
}
