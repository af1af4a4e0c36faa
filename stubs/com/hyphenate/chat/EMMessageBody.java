// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.chat;

import java.io.File;

public abstract class EMMessageBody implements Cloneable {
  /** What a keyword search reads: a text message's text or a custom message's event. */
  String text() { return null; }

  /** The recipient's body, its files (if any) under dir. */
  EMMessageBody receivedIn(File dir) { return this; }
}
