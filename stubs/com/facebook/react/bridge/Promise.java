// Stand-in for React Native's host (react-android can't run here: its native maps load Android-only libraries); only what the app calls.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);
}
