// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
  public HyphenateException(String description) { super(description); }
}
