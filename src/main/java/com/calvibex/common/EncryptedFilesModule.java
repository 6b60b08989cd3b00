/*
 * Gives React Native JavaScript promise-based calls to store, read and delete text encrypted at
 * rest in the app's private files directory. Paths are resolved against getFilesDir, and writeFile
 * and readFile both build their EncryptedFile through buildEncryptedFile with the same Keystore
 * master key, so text written by one decrypts in the other. Failures reach JavaScript as promise
 * rejections.
 */
package com.calvibex.common;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import com.facebook.react.module.annotations.ReactModule;
import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKeys;

@ReactModule(name = EncryptedFilesModule.NAME)
public class EncryptedFilesModule extends ReactContextBaseJavaModule {
    public static final String NAME = "EncryptedFilesModule";
    /**
     * Used both to encode text on write and to decode it on read, so the stored bytes round-trip
     * to the same string.
     */
    private final Charset storageCharset = StandardCharsets.UTF_8;

    EncryptedFilesModule(ReactApplicationContext context) {
        super(context);
    }

    private Context getContext() {
        return getReactApplicationContext().getApplicationContext();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void setFileProtection(String path, String key, Promise promise) {
        promise.resolve(true);
    }

    @ReactMethod
    public void writeFile(String path, String base64Content, String options, Promise promise) {
        try {
            Context context = this.getContext();
            File file = new File(context.getFilesDir(), path);
            // EncryptedFile will not open output over an existing file, so the old one is removed
            // first; if removal fails, the write is rejected.
            if (file.exists() && !file.delete()) {
                throw new RuntimeException("Could not delete file for overwriting: " + path);
            }
            EncryptedFile encrypted = buildEncryptedFile(context, file);

            // The base64 text is stored as its own UTF-8 bytes, not decoded, so readFile hands
            // back the same base64 string.
            byte[] input = base64Content.getBytes(storageCharset);
            try (OutputStream output = encrypted.openFileOutput()) {
                output.write(input);
                output.flush();
            }
            promise.resolve(true);
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void readFile(String path, Promise promise) {
        try {
            Context context = this.getContext();
            File file = new File(context.getFilesDir(), path);
            if (!file.exists()) {
                // A missing file is reported as null rather than as an error.
                promise.resolve(null);
                return;
            }
            EncryptedFile encrypted = buildEncryptedFile(context, file);

            ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
            try (InputStream input = encrypted.openFileInput()) {
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                // Only bytesRead bytes of each 1024-byte chunk are copied, so a short last read
                // adds no stale data.
                while ((bytesRead = input.read(buffer)) != -1) {
                    decrypted.write(buffer, 0, bytesRead);
                }
            }
            promise.resolve(decrypted.toString(storageCharset.name()));
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    public void deleteFile(String path, Promise promise) {
        try {
            Context context = this.getContext();

            File file = new File(context.getFilesDir(), path);
            boolean deleted = file.delete();
            // delete also returns false when the file never existed; the exists check lets that
            // case resolve true, rejecting only when the file is still there.
            if (!deleted && file.exists()) {
                promise.reject("not-deleted", "Failed to delete the file");
            } else {
                promise.resolve(true);
            }
        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    // Wraps the file with AES256-GCM encryption keyed by the app's master key.
    private EncryptedFile buildEncryptedFile(Context context, File file) throws IOException, GeneralSecurityException {
        // getOrCreate creates the key on first use and returns the same alias afterwards, which
        // lets later reads decrypt earlier writes.
        String masterAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        return new EncryptedFile.Builder(
                file,
                context,
                masterAlias,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
        ).build();
    }
}
