/*
 * Application entry point that configures the React Native host, installs a custom HTTP client
 * factory and loads native libraries at startup.
 */
package com.calvibex.rtc.app;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.soloader.SoLoader;

import java.util.List;

import app.BaseApplication;

import http.HttpClientFactory;

public class MainApplication extends BaseApplication implements ReactApplication {

  private final ReactNativeHost reactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // Developer support is on only in debug builds.
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set in onCreate, before React Native creates its networking client, so that client comes
    // from HttpClientFactory.
    OkHttpClientProvider.setOkHttpClientFactory(new HttpClientFactory());
    // Loads React Native's native libraries; false turns off native exopackage loading.
    SoLoader.init(this, false);
  }
}
