/*
 * initialize must run first: it opens the preferences file and loads or makes the AES key, which
 * every setter and getter uses through the static fields. Each value is stored under its Pref name
 * as Base64 of a fresh 12-byte IV followed by the GCM ciphertext and tag, and reading splits the
 * same layout back.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's stored values (tokens, user name), kept AES-encrypted in its SharedPreferences.
 */
public final class PreferenceHelper {

    /**
     * The constant names are the stored keys, so renaming one leaves its old value unread.
     */
    public enum Pref {authToken, refreshToken, mfaToken, username}

    private static final String PREFERENCES_NAME = "app_preferences";
    /**
     * The key is kept in the same file under this name, which no Pref constant uses.
     */
    private static final String KEY_PREFERENCE = "preference_key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    private static SharedPreferences preferences;
    private static SecretKey key;

    private PreferenceHelper() {
    }

    /** Opens the app's preferences, making the encryption key on first use. */
    public static void initialize(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String storedKey = preferences.getString(KEY_PREFERENCE, null);
        // With no saved key a new 128-bit one is made and stored; values written under any other
        // key would fail to decrypt.
        if (storedKey == null) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(128);
                key = generator.generateKey();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            preferences.edit().putString(KEY_PREFERENCE, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
        } else {
            key = new SecretKeySpec(Base64.decode(storedKey, Base64.NO_WRAP), "AES");
        }
    }

    /** Stores the value encrypted; null removes it. */
    public static void setEncryptedStringPreference(Pref pref, String value) {
        if (value == null) {
            preferences.edit().remove(pref.name()).apply();
            return;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each write keeps GCM from reusing an IV under the same key, so
            // the same value stored twice gives different text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // For "hello", 5 ciphertext bytes plus the 16-byte tag give 21, and with the 12-byte
            // IV 33 bytes, stored as 44 Base64 characters.
            byte[] stored = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, stored, IV_LENGTH, encrypted.length);
            // apply writes to disk in the background, but a later read in this process already
            // sees the new value.
            preferences.edit().putString(pref.name(), Base64.encodeToString(stored, Base64.NO_WRAP)).apply();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The decrypted value, or "" when none is stored. */
    public static String getEncryptedStringPreference(Pref pref) {
        String stored = preferences.getString(pref.name(), null);
        if (stored == null) {
            return "";
        }
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read from the first 12 bytes and the rest is decrypted; a changed value or
            // a different key fails the tag check and ends as IllegalStateException.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
