/*
 * Builds, once, a TLS SSLContext whose trust managers accept only the single X.509 certificate
 * parsed from crtString, and hands that context out through a lazily created singleton.
 * getInstance constructs it on the first call, so any parse or key-store failure surfaces there as
 * a checked exception and leaves mInstance null, which lets a later call try again.
 */
package net.fenmetor.hackguardenterprise.communication.https;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CertPinStore {
    private SSLContext tlsContext = null;

    private static CertPinStore mInstance= null;

    private static String crtString = "";

    private CertPinStore() throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        // The certificate text is read as UTF-8 bytes, and the stream is closed in finally even
        // when parsing throws.
        InputStream is = new ByteArrayInputStream(crtString.getBytes(StandardCharsets.UTF_8));

        Certificate ca;
        try {
            ca = cf.generateCertificate(is);
        } finally {
            is.close();
        }

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream and password gives an empty in-memory store, so "ca" is its
        // only entry and the trust managers accept only chains that end at that certificate.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        this.tlsContext = SSLContext.getInstance("TLS");
        this.tlsContext.init(null, tmf.getTrustManagers(), null);
    }

    public static synchronized CertPinStore getInstance() throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        if(null == mInstance){
            mInstance = new CertPinStore();
        }

        return mInstance;
    }

    public SSLContext getContext() {
        return this.tlsContext;
    }
}
