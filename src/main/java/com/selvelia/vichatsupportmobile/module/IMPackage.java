/*
 * Registers the native modules for the React bridge: each createNativeModules call builds a new
 * IMModule bound to the React context it is given.
 */
package com.selvelia.vichatsupportmobile.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public class IMPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new IMModule(reactContext));
    return modules;
  }
}
