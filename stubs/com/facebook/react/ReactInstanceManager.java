// Stand-in for React Native's host (react-android can't run here: its native maps load Android-only libraries); only what the app calls.
// Builds the context and the packages' native modules once, at the first onHostResume.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import java.util.List;

public class ReactInstanceManager {
  private final Application application;
  private final List<ReactPackage> packages;
  private ReactApplicationContext context;

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    this.application = application;
    this.packages = packages;
  }

  public void onHostResume(Activity activity) {
    if (context == null) {
      context = new ReactApplicationContext(application);
      for (ReactPackage reactPackage : packages) {
        for (NativeModule module : reactPackage.createNativeModules(context)) context.modules.put(module.getName(), module);
      }
    }
    context.onHostResume(activity);
  }

  public ReactContext getCurrentReactContext() { return context; }
}
