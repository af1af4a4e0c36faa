// Stand-in for React Native's host (react-android can't run here: its native maps load Android-only libraries); only what the app calls.
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {
  @Override protected void onResume() {
    super.onResume();
    ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager().onHostResume(this);
  }
}
