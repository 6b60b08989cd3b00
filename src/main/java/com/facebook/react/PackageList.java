/*
 * Lists the React packages the app loads: the core MainReactPackage, the gesture handler and
 * EncryptedFilesPackage. Each getPackages call builds new instances and returns them in a
 * fixed-size list.
 */
package com.facebook.react;

import com.calvibex.common.EncryptedFilesPackage;
import com.facebook.react.shell.MainReactPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The packages that React Native's autolinking would list for this app.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public List<ReactPackage> getPackages() {
    return Arrays.asList(
        new MainReactPackage(),
        new RNGestureHandlerPackage(),
        new EncryptedFilesPackage());
  }
}
