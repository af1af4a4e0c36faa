// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
  private final String action;

  public EMCmdMessageBody(String action) { this.action = action; }

  public String action() { return action; }
}
