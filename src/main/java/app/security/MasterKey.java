package app.security;

import android.security.keystore.KeyGenParameterSpec;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * Holds a keystore alias. The spec passed to the constructor is only cast and then dropped, so the
 * alias is the only state kept.
 */
public final class MasterKey {
   public final String keyAlias;

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("MasterKey{keyAlias=").append(this.keyAlias).append(", isKeyStoreBacked=");
      boolean isKeyStoreBacked = false;

      KeyStore keyStore;
      try {
         // Queries AndroidKeyStore on every call; any keystore failure prints false instead of
         // throwing.
         keyStore = KeyStore.getInstance("AndroidKeyStore");
         keyStore.load((KeyStore.LoadStoreParameter)null);
         isKeyStoreBacked = keyStore.containsAlias(this.keyAlias);
      } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
         // reported as not keystore-backed
      }

      builder.append(isKeyStoreBacked);
      builder.append("}");
      return builder.toString();
   }

   public MasterKey(String keyAlias, Object spec) {
      KeyGenParameterSpec keyGenParameterSpec = (KeyGenParameterSpec)spec;
      this.keyAlias = keyAlias;
   }
}
