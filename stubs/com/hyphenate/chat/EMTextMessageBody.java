// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
  private final String message;

  public EMTextMessageBody(String message) { this.message = message; }

  public String getMessage() { return message; }

  @Override String text() { return message; }
}
