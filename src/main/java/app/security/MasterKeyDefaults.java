package app.security;

/**
 * Defaults of the master key that protects the encrypted preference files.
 */
public final class MasterKeyDefaults {
    public static final int KEY_SIZE = androidx.security.crypto.MasterKey.DEFAULT_AES_GCM_MASTER_KEY_SIZE;
}
