// Stand-in for React Native's host (react-android can't run here: its native maps load Android-only libraries); only what the app calls.
// Backed by an ArrayList; toString gives JSON.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.stream.Collectors;
import org.json.JSONArray;

public class WritableNativeArray implements WritableArray {
  final ArrayList<Object> list = new ArrayList<>();

  @Override public int size() { return list.size(); }
  @Override public String getString(int index) { return (String) list.get(index); }
  @Override public ReadableMap getMap(int index) { return (ReadableMap) list.get(index); }
  @Override public void pushString(String value) { list.add(value); }
  @Override public void pushMap(ReadableMap map) { list.add(map); }

  @Override public String toString() {
    return new JSONArray(list.stream().map(WritableNativeMap::json).collect(Collectors.toList())).toString();
  }
}
