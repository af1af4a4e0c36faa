// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

public class EMCustomMessageBody extends EMMessageBody {
  private final String event;

  public EMCustomMessageBody(String event) { this.event = event; }

  public String event() { return event; }

  @Override String text() { return event; }
}
