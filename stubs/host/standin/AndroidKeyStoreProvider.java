/*
 * Stand-in for the device's Android key store, which Robolectric lacks: the JCA providers
 * "AndroidKeyStore" (a KeyStore of the app's key pairs, kept in memory for the life of the process,
 * and the RSA KeyPairGenerator that takes a KeyPairGeneratorSpec) and "AndroidOpenSSL" (the RSA
 * cipher, handed on to the JDK's own). install() adds them as a device has them.
 */
package standin;

import android.security.KeyPairGeneratorSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class AndroidKeyStoreProvider {

    private static final Map<String, KeyStore.PrivateKeyEntry> ENTRIES = new ConcurrentHashMap<>();

    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") != null) {
            return;
        }
        Security.addProvider(new Provider("AndroidKeyStore", "1.0", "Android key store stand-in") {
            {
                putService(new StandInService(this, "KeyStore", "AndroidKeyStore", Store::new));
                putService(new StandInService(this, "KeyPairGenerator", "RSA", Generator::new));
            }
        });
        Security.addProvider(new Provider("AndroidOpenSSL", "1.0", "RSA cipher of the JDK") {
            {
                putService(new StandInService(this, "Cipher", "RSA/ECB/PKCS1Padding", () -> {
                    try {
                        return Security.getProvider("SunJCE").getService("Cipher", "RSA").newInstance(null);
                    } catch (NoSuchAlgorithmException e) {
                        throw new IllegalStateException(e);
                    }
                }));
            }
        });
    }

    private static final class StandInService extends Provider.Service {
        private final Supplier<Object> factory;

        StandInService(Provider provider, String type, String algorithm, Supplier<Object> factory) {
            super(provider, type, algorithm, AndroidKeyStoreProvider.class.getName(), null, null);
            this.factory = factory;
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            return factory.get();
        }
    }

    /** Makes an RSA key pair under the spec's alias and keeps it in the store. */
    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyPairGeneratorSpec spec;

        @Override
        public void initialize(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("The Android key store takes a KeyPairGeneratorSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyPairGeneratorSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyPairGeneratorSpec is needed");
            }
            spec = (KeyPairGeneratorSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair pair = rsa.generateKeyPair();
                // The Android key store makes a real X.509 certificate from the spec; this
                // certificate only wraps the public key, its getEncoded gives the public key's
                // encoding rather than a certificate, and both verify methods throw.
                Certificate certificate = new SelfCertificate(pair.getPublic(), spec.getSubjectDN().getName());
                ENTRIES.put(spec.getKeystoreAlias(),
                        new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {certificate}));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The certificate that holds a key pair's public key, as the spec names its subject. */
    private static final class SelfCertificate extends Certificate {
        private final PublicKey publicKey;
        private final String subject;

        SelfCertificate(PublicKey publicKey, String subject) {
            super("X.509");
            this.publicKey = publicKey;
            this.subject = subject;
        }

        @Override
        public byte[] getEncoded() {
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return "Certificate of " + subject;
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }

    /** The key store over the kept key pairs. */
    public static final class Store extends KeyStoreSpi {

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return ENTRIES.get(alias);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.getPrivateKey();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.getCertificateChain();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.getCertificate();
        }

        /**
         * Always null here, whereas the Android key store gives the date the entry was made.
         */
        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not taken");
        }

        /**
         * The Android key store accepts trusted certificate entries; this one refuses them, and
         * engineIsCertificateEntry always answers false.
         */
        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Certificate entries are not taken");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, KeyStore.PrivateKeyEntry> entry : ENTRIES.entrySet()) {
                if (entry.getValue().getCertificate().equals(cert)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The key store is kept in memory");
        }

        /**
         * The stream and password are ignored here, while the Android key store throws
         * IllegalArgumentException for a non-null stream.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
