// Stand-in for the Hyphenate chat SDK (its core is an Android-only native library that talks to the vendor's servers); only what the app calls.
package com.hyphenate;

public interface EMCallBack {
  void onSuccess();
  void onError(int code, String error);
  void onProgress(int progress, String status);
}
