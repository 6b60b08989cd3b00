package com.calvibex.rtc.app;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component.
   */
  @Override
  protected String getMainComponentName() {
    // This must match the component name the JavaScript bundle registers, or nothing is rendered.
    return "rtcapp";
  }

  /**
   * Returns a delegate whose root view is gesture-handler enabled.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected ReactRootView createRootView() {
        // The gesture-handler root view is needed so gestures inside the app's screens are
        // recognised.
        return new RNGestureHandlerEnabledRootView(MainActivity.this);
      }
    };
  }
}
