/*
 * Stand-in for the device's "AndroidKeyStore" JCA provider, which Robolectric lacks: a KeyStore that
 * holds its keys in memory and an AES KeyGenerator that takes a KeyGenParameterSpec and stores the
 * key under the spec's alias. Only what MasterKeys and EncryptedFile call is there; the encryption
 * with those keys stays the real one (Tink, the JDK's AES-GCM).
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
  private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

  private AndroidKeyStoreProvider() {
    super("AndroidKeyStore", "1.0", "Keys in memory, in the place of the device's keystore");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", AesGenerator.class.getName());
  }

  /** Installs the provider, replacing one that an earlier Robolectric sandbox added to the JVM. */
  public static void install() {
    Security.removeProvider("AndroidKeyStore");
    Security.addProvider(new AndroidKeyStoreProvider());
  }

  /** The device's keystore: only what MasterKeys and Tink call; the rest is not kept. */
  public static final class Store extends KeyStoreSpi {
    @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
    @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
    @Override public void engineLoad(InputStream stream, char[] password) { }
    /**
     * Listing, counting, deleting and importing entries throw in this stub, whereas the Android
     * keystore supports them.
     */
    @Override public boolean engineIsKeyEntry(String alias) { throw unsupported(); }
    @Override public void engineDeleteEntry(String alias) { throw unsupported(); }
    @Override public Enumeration<String> engineAliases() { throw unsupported(); }
    @Override public int engineSize() { throw unsupported(); }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw unsupported(); }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw unsupported(); }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw unsupported(); }
    @Override public void engineStore(OutputStream stream, char[] password) { throw unsupported(); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { throw unsupported(); }
    @Override public Certificate engineGetCertificate(String alias) { throw unsupported(); }
    @Override public Date engineGetCreationDate(String alias) { throw unsupported(); }
    @Override public boolean engineIsCertificateEntry(String alias) { throw unsupported(); }
    @Override public String engineGetCertificateAlias(Certificate cert) { throw unsupported(); }
  }

  /** Makes an AES key of the spec's size and keeps it under the spec's alias. */
  public static final class AesGenerator extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;
    private SecureRandom random;

    @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
      // Only the spec's key size and alias are used. Unlike the Android keystore, the stub does
      // not enforce the purposes, block modes or other limits that the spec sets.
      this.spec = (KeyGenParameterSpec) params;
      this.random = random;
    }
    @Override protected void engineInit(SecureRandom random) { throw unsupported(); }
    @Override protected void engineInit(int keySize, SecureRandom random) { throw unsupported(); }

    @Override protected SecretKey engineGenerateKey() {
      byte[] bytes = new byte[spec.getKeySize() / 8];
      random.nextBytes(bytes);
      // This key returns its raw bytes from getEncoded, whereas keys in the Android keystore
      // cannot be exported and return null there.
      SecretKey key = new SecretKeySpec(bytes, "AES");
      KEYS.put(spec.getKeystoreAlias(), key);
      return key;
    }
  }

  private static UnsupportedOperationException unsupported() {
    return new UnsupportedOperationException("not called by MasterKeys or Tink");
  }
}
