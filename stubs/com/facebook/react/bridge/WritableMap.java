// Stand-in for React Native's host (react-android can't run here: its native maps load Android-only libraries); only what the app calls.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putBoolean(String key, boolean value);
  void putInt(String key, int value);
  void putString(String key, String value);
  void putArray(String key, ReadableArray value);
  void putMap(String key, ReadableMap value);
}
