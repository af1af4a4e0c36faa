// Stand-in for React Native's host (react-android can't run here: its native maps load Android-only libraries); only what the app calls.
// Holds the native modules by name, the current activity, and the JS side's handler for emitted events.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
  /** The native modules by name, filled by ReactInstanceManager. */
  public final Map<String, NativeModule> modules = new HashMap<>();
  private Activity currentActivity;
  /** Where emitted events go: the JS side sets it; until then they are dropped, as with no JS listener. */
  public RCTDeviceEventEmitter jsEventHandler = (eventName, data) -> {};

  public ReactContext(Context base) { super(base); }

  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast((RCTDeviceEventEmitter) (eventName, data) -> jsEventHandler.emit(eventName, data));
  }

  public NativeModule getNativeModule(String moduleName) { return modules.get(moduleName); }

  public Activity getCurrentActivity() { return currentActivity; }

  public void onHostResume(Activity activity) { currentActivity = activity; }
}
