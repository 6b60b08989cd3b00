/*
 * Launches MainActivity in Robolectric after putting SoLoader in test mode, then checks the view
 * set as the activity's content and the React host behind it. The checks follow the app's wiring:
 * the root view's JS module name and instance manager, dev support turned off, the packages from
 * PackageList, and the networking factory installed in OkHttpClientProvider.
 */
package com.calvibex.rtc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.calvibex.common.EncryptedFilesPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.network.CookieJarContainer;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.soloader.SoLoader;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import http.HttpClientFactory;

/** Starts the app as Android does (the README's start command) and checks what MainActivity shows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainActivityTest {
  @Test
  public void startsTheGestureHandlerRootViewOnTheAppsHost() throws Exception {
    // No Android native libraries load on the JVM: SoLoader's own test mode, before the app starts.
    SoLoader.setInTestMode();
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    // setup runs create, start and resume, so the React root view is already attached to the
    // content when it returns.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    ViewGroup content = activity.findViewById(android.R.id.content);
    // The React root is expected as the content frame's first child; the cast fails the test if a
    // different view type was set there.
    RNGestureHandlerEnabledRootView root = (RNGestureHandlerEnabledRootView) content.getChildAt(0);
    assertEquals("rtcapp", root.getJSModuleName());
    ReactInstanceManager manager = app.getReactNativeHost().getReactInstanceManager();
    // The view must share the application host's instance manager rather than hold one of its own.
    assertSame(manager, root.getReactInstanceManager());
    assertFalse(manager.getDevSupportManager().getDevSupportEnabled());
    List<ReactPackage> packages = manager.getPackages();
    assertTrue(packages.stream().anyMatch(p -> p instanceof EncryptedFilesPackage));
    assertTrue(packages.stream().anyMatch(p -> p instanceof RNGestureHandlerPackage));

    // sFactory is a private static field of OkHttpClientProvider, read by reflection to see which
    // factory the app installed; null would mean none was installed.
    Field factory = OkHttpClientProvider.class.getDeclaredField("sFactory");
    factory.setAccessible(true);
    assertTrue(factory.get(null) instanceof HttpClientFactory);
    // createClient goes through the installed factory, so this shows that the clients it builds
    // keep React Native's cookie jar container.
    assertTrue(OkHttpClientProvider.createClient().cookieJar() instanceof CookieJarContainer);
  }
}
