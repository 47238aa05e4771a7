/*
 * Stand-in for the device's "AndroidKeyStore" JCA provider, which Robolectric does not have.
 * It keeps software AES keys in memory only: no hardware, no key attestation, nothing persisted
 * (the keys live in one static map for the life of the JVM). It is used only by the test host and
 * the start command, which call AndroidKeyStoreProvider.install() before the app runs; the app
 * code (its own KeyGenerator call and androidx.security.crypto / Tink's Android Keystore client)
 * is unchanged and reaches these keys through KeyStore.getInstance("AndroidKeyStore").
 * Ciphers are not provided here: AES/GCM with these keys is served by the JVM's usual providers.
 */
package keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    /** alias -> key, shared by every KeyStore and KeyGenerator instance of this provider. */
    private static final Map<String, Entry> KEYS = new ConcurrentHashMap<>();

    private record Entry(Key key, Date created) {}

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "In-memory software stand-in for the AndroidKeyStore (tests only)");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Registers the provider once per JVM (no-op when an "AndroidKeyStore" provider exists). */
    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** In-memory KeyStoreSpi over {@link #KEYS}; there are no certificates. */
    public static final class Store extends KeyStoreSpi {
        @Override public void engineLoad(InputStream in, char[] password) {}
        @Override public void engineLoad(java.security.KeyStore.LoadStoreParameter param) {}
        @Override public void engineStore(OutputStream out, char[] password) {}
        /**
         * Hands back the SecretKeySpec itself, so getEncoded() gives the raw key bytes, whereas
         * real Android Keystore keys are opaque and their getEncoded() returns null.
         */
        @Override public Key engineGetKey(String alias, char[] password) {
            Entry e = KEYS.get(alias);
            return e == null ? null : e.key();
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) {
            Entry e = KEYS.get(alias);
            return e == null ? null : new Date(e.created().getTime());
        }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws java.security.KeyStoreException {
            if (!(key instanceof SecretKey)) throw new java.security.KeyStoreException("only secret keys are kept");
            KEYS.put(alias, new Entry(key, new Date()));
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
                throws java.security.KeyStoreException {
            throw new java.security.KeyStoreException("encoded key entries are not supported");
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert)
                throws java.security.KeyStoreException {
            throw new java.security.KeyStoreException("certificate entries are not supported");
        }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    }

    /**
     * KeyGenerator "AES" taking an android.security.keystore.KeyGenParameterSpec. The spec is read
     * reflectively (getKeystoreAlias, getKeySize) so that a spec from any Robolectric sandbox's copy
     * of the framework class is accepted by the one provider registered in the JVM.
     */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        @Override protected void engineInit(SecureRandom r) {
            throw new IllegalStateException("initialise with a KeyGenParameterSpec");
        }
        @Override protected void engineInit(int keysize, SecureRandom r) {
            throw new IllegalStateException("initialise with a KeyGenParameterSpec");
        }
        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom r)
                throws java.security.InvalidAlgorithmParameterException {
            if (spec == null || !spec.getClass().getName().equals("android.security.keystore.KeyGenParameterSpec"))
                throw new java.security.InvalidAlgorithmParameterException("expected a KeyGenParameterSpec, got " + spec);
            try {
                // Only the alias and key size are read. The spec's purposes, block modes, paddings
                // and user-authentication settings are ignored here, whereas the real keystore
                // enforces them on every cipher that uses the key.
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
                int size = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
                bits = size < 0 ? 256 : size; // -1 means "not set"; the real keystore then picks 256 for AES
            } catch (ReflectiveOperationException e) {
                throw new java.security.InvalidAlgorithmParameterException(e);
            }
            if (bits != 128 && bits != 192 && bits != 256)
                throw new java.security.InvalidAlgorithmParameterException("unsupported AES key size " + bits);
            if (r != null) random = r;
        }
        @Override protected SecretKey engineGenerateKey() {
            if (alias == null) throw new IllegalStateException("not initialised");
            byte[] raw = new byte[bits / 8];
            random.nextBytes(raw);
            SecretKey key = new SecretKeySpec(raw, "AES");
            KEYS.put(alias, new Entry(key, new Date()));
            return key;
        }
    }
}
