/*
 * Provides the app-wide React Native host and keeps the running Application in a static field, so
 * code without a Context can reach it once onCreate has run.
 */
package com.selvelia.vichatsupportmobile;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.selvelia.vichatsupportmobile.module.IMPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  // IMModule.initSdk hands this to EMClient.init.
  public static MainApplication application;

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // IMPackage is the one package listed, so its modules are all this host exposes to JS.
      return Arrays.asList(new IMPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned after super.onCreate; any read of application before this point sees null.
    application = this;
  }
}
