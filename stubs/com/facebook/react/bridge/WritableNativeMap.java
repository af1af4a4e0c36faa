// Stand-in for React Native's host (react-android can't run here: its native maps load Android-only libraries); only what the app calls.
// Backed by a LinkedHashMap; toString gives JSON.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WritableNativeMap implements WritableMap {
  final LinkedHashMap<String, Object> map = new LinkedHashMap<>();

  @Override public boolean hasKey(String name) { return map.containsKey(name); }
  @Override public boolean getBoolean(String name) { return (Boolean) map.get(name); }
  @Override public int getInt(String name) { return ((Number) map.get(name)).intValue(); }
  @Override public String getString(String name) { return (String) map.get(name); }
  @Override public ReadableArray getArray(String name) { return (ReadableArray) map.get(name); }
  @Override public ReadableMap getMap(String name) { return (ReadableMap) map.get(name); }
  @Override public void putBoolean(String key, boolean value) { map.put(key, value); }
  @Override public void putInt(String key, int value) { map.put(key, value); }
  @Override public void putString(String key, String value) { map.put(key, value); }
  @Override public void putArray(String key, ReadableArray value) { map.put(key, value); }
  @Override public void putMap(String key, ReadableMap value) { map.put(key, value); }

  @Override public String toString() {
    LinkedHashMap<String, Object> json = new LinkedHashMap<>();
    map.forEach((key, value) -> json.put(key, json(value)));
    return new JSONObject(json).toString();
  }

  /** A value as org.json holds it; nested maps and arrays through their JSON. */
  static Object json(Object value) {
    try {
      return value == null ? JSONObject.NULL : value instanceof ReadableMap || value instanceof ReadableArray ? new JSONTokener(value.toString()).nextValue() : value;
    } catch (JSONException e) { throw new IllegalStateException(e); }
  }
}
