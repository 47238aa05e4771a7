package app.security;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Opens an encrypted preference file with androidx.security, keyed by the keystore key that the
 * given MasterKey names.
 */
public final class EncryptedPrefs {
    public enum KeyScheme {
        AES256_SIV(EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV);

        final EncryptedSharedPreferences.PrefKeyEncryptionScheme scheme;

        KeyScheme(EncryptedSharedPreferences.PrefKeyEncryptionScheme scheme) {
            this.scheme = scheme;
        }
    }

    public enum ValueScheme {
        AES256_GCM(EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

        final EncryptedSharedPreferences.PrefValueEncryptionScheme scheme;

        ValueScheme(EncryptedSharedPreferences.PrefValueEncryptionScheme scheme) {
            this.scheme = scheme;
        }
    }

    public static SharedPreferences create(Context context, String fileName, MasterKey masterKey,
                                           KeyScheme keyScheme, ValueScheme valueScheme) throws GeneralSecurityException, IOException {
        androidx.security.crypto.MasterKey key = new androidx.security.crypto.MasterKey.Builder(context, masterKey.keyAlias)
                .setKeyScheme(androidx.security.crypto.MasterKey.KeyScheme.AES256_GCM)
                .build();
        return EncryptedSharedPreferences.create(context, fileName, key, keyScheme.scheme, valueScheme.scheme);
    }
}
