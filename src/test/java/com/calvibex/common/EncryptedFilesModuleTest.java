/*
 * Tests EncryptedFilesModule by the route the app itself uses. Each test starts the Robolectric
 * application, takes the module from the packages on its React host, and drives the module's
 * promise-based methods through call, which records what the promise received. The in-memory
 * keystore is installed first in every test, because the module's encrypted files take their keys
 * from the "AndroidKeyStore" provider.
 */
package com.calvibex.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.calvibex.rtc.app.MainApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import keystore.AndroidKeyStoreProvider;

/** EncryptedFilesModule, reached as the app joins it: host, PackageList, EncryptedFilesPackage. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class EncryptedFilesModuleTest {
  /**
   * Marker that call returns when the promise got any method other than resolve, so assertSame can
   * tell a rejection apart from every resolved value, null included.
   */
  private static final Object REJECTED = new Object();
  private MainApplication app;
  private EncryptedFilesModule module;

  @Before
  public void startApp() {
    // Must come before any module call, since encrypted reads and writes fetch their master key
    // through this provider.
    AndroidKeyStoreProvider.install();
    // Keeps SoLoader from loading native libraries that the JVM cannot load; it has to run before
    // the React host is first touched.
    SoLoader.setInTestMode();
    app = (MainApplication) RuntimeEnvironment.getApplication();
    ReactApplicationContext context = new ReactApplicationContext(app);
    // Keeps only EncryptedFilesPackage among the host's packages and asks it for modules on a new
    // context. If no module is named EncryptedFilesModule, get throws NoSuchElementException and
    // setup fails.
    module = (EncryptedFilesModule) app.getReactNativeHost().getReactInstanceManager().getPackages().stream()
        .filter(p -> p instanceof EncryptedFilesPackage)
        .flatMap(p -> p.createNativeModules(context).stream())
        .filter(m -> m.getName().equals("EncryptedFilesModule"))
        .findFirst().get();
  }

  /** Calls the module as the JavaScript side does; returns what it resolved, or REJECTED. */
  private Object call(Consumer<Promise> method) {
    // One-element array, so the lambda, which may capture only effectively final locals, can still
    // store the outcome; it stays null if the module never settles the promise.
    Object[] outcome = new Object[1];
    // Every Promise method reaches the same handler: resolve stores its first argument and every
    // reject overload stores REJECTED. The outcome is seen only if the module settles the promise
    // before its method returns.
    method.accept((Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[] {Promise.class},
        (proxy, m, args) -> outcome[0] = m.getName().equals("resolve") ? args[0] : REJECTED));
    return outcome[0];
  }

  @Test
  public void writesReadsReplacesAndDeletesEncryptedFiles() throws Exception {
    // Content travels as base64 text both ways, so a read must give back exactly the string that
    // was written.
    assertEquals(true, call(p -> module.writeFile("a.txt", "Zmlyc3Q=", null, p)));
    assertEquals(true, call(p -> module.writeFile("b.txt", "c2Vjb25k", null, p)));
    assertEquals("Zmlyc3Q=", call(p -> module.readFile("a.txt", p)));
    assertEquals("c2Vjb25k", call(p -> module.readFile("b.txt", p)));
    // Reads the raw bytes from the app's files directory to show that the stored file does not
    // hold the written text in plain form.
    String onDisk = new String(Files.readAllBytes(new File(app.getFilesDir(), "a.txt").toPath()), UTF_8);
    assertFalse(onDisk.contains("Zmlyc3Q="));

    // Overwriting an existing file must succeed, and the next read must return the new content.
    assertEquals(true, call(p -> module.writeFile("a.txt", "dGhpcmQ=", null, p)));
    assertEquals("dGhpcmQ=", call(p -> module.readFile("a.txt", p)));

    assertEquals(true, call(p -> module.deleteFile("a.txt", p)));
    // Reading a deleted file resolves null rather than rejecting.
    assertNull(call(p -> module.readFile("a.txt", p)));
    // Deleting a file that is already gone still resolves true.
    assertEquals(true, call(p -> module.deleteFile("a.txt", p)));
    assertEquals(true, call(p -> module.setFileProtection("b.txt", "complete", p)));
  }

  @Test
  public void rejectsAWriteIntoAMissingFolder() {
    // A path into a subfolder that does not exist must reject instead of resolving.
    assertSame(REJECTED, call(p -> module.writeFile("missing/a.txt", "Zmlyc3Q=", null, p)));
  }
}
