/*
 * Supplies TLS contexts that trust one certificate, held as base64 text in pemString. getContext
 * calls getPEMTrustStore to decode and parse that certificate into a fresh in-memory key store,
 * then feeds the store to a trust manager factory and starts a new TLS context with the resulting
 * trust managers. Nothing is cached, so each getContext call repeats the decode and parse and
 * returns a different SSLContext. loadPemCertificate separately turns a PEM stream into decoded
 * certificate bytes.
 */
package net.fenmetor.hackguardenterprise.communication.https;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLContextManager {
    private static SSLContextManager mInstance = null;

    private SSLContextManager() {
    }

    /**
     * Creates the instance on the first call; the object holds no state of its own, so it only
     * serves as access to getContext.
     */
    public static SSLContextManager getInstance() {
        if (mInstance == null) {
            mInstance = new SSLContextManager();
        }
        return mInstance;
    }


    // Builds a TLS context that trusts only the embedded PEM certificate
    public SSLContext getContext() throws Exception {

        // Build a TrustManager that trusts the CAs in our KeyStore
        KeyStore keystore = getPEMTrustStore();
        // With the default algorithm the trust managers take the one stored certificate as their
        // only anchor, so a server chain that does not lead to it fails the handshake.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keystore);

        // Create an SSLContext that uses the TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);

        return context;

    }

    private KeyStore getPEMTrustStore() throws Exception {
        // pemString holds only the base64 body, with no header or footer lines, so decoding it
        // gives the DER bytes that the X.509 factory parses directly.
        byte[] cert = Base64.decode(pemString, Base64.DEFAULT);

        InputStream certstream = new ByteArrayInputStream(cert);
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        X509Certificate certAuthority = (X509Certificate) certFactory.generateCertificate(certstream);

        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) sets up an empty store in memory; without it, setCertificateEntry would
        // throw because the store is not yet loaded.
        keystore.load(null, null);

        keystore.setCertificateEntry("ca", certAuthority);
        return keystore;
    }

    // Import PEM Certificate from a stream, skipping the "--" header and footer lines
    byte[] loadPemCertificate(InputStream inputStream) throws IOException {

        BufferedReader br = null;
        try {
            StringBuilder builder = new StringBuilder();
            br = new BufferedReader(new InputStreamReader(inputStream));
            String l = br.readLine();
            while (l != null) {
                // Lines starting with "--", such as the BEGIN and END markers, are dropped, and
                // every other line is joined with no separator, so a body split over many lines
                // becomes one base64 string.
                if (!l.startsWith("--")) {
                    builder.append(l);
                }
                l = br.readLine();
            }

            return Base64.decode(builder.toString(), Base64.DEFAULT);
        } finally {
            // br is null only if building the reader failed; closing it also closes the given
            // input stream, so the caller cannot reuse that stream.
            if (br!=null) {
                br.close();
            }
        }
    }


    // Base64 body of the trusted PEM certificate
    private static String pemString = "MIIEkjCCA3qgAwIBAgIQCgFBQgAAAVOFc2oLheynCDANBgkqhkiG9w0BAQsFADA/MSQwIgYDVQQKExtEaWdpdGFsIFNpZ25hdHVyZSBUcnVzdCBDby4xFzAVBgNVBAMTDkRTVCBSb290IENBIFgzMB4XDTE2MDMxNzE2NDA0NloXDTIxMDMxNzE2NDA0NlowSjELMAkGA1UEBhMCVVMxFjAUBgNVBAoTDUxldCdzIEVuY3J5cHQxIzAhBgNVBAMTGkxldCdzIEVuY3J5cHQgQXV0aG9yaXR5IFgzMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnNMM8FrlLke3cl03g7NoYzDq1zUmGSXhvb418XCSL7e4S0EFq6meNQhY7LEqxGiHC6PjdeTm86dicbp5gWAf15Gan/PQeGdxyGkOlZHP/uaZ6WA8SMx+yk13EiSdRxta67nsHjcAHJyse6cF6s5K671B5TaYucv9bTyWaN8jKkKQDIZ0Z8h/pZq4UmEUEz9l6YKHy9v6Dlb2honzhT+Xhq+w3Brvaw2VFn3EK6BlspkENnWAa6xK8xuQSXgvopZPKiAlKQTGdMDQMc2PMTiVFrqoM7hD8bEfwzB/onkxEz0tNvjj/PIzark5McWvxI0NHWQWM6r6hCm21AvA2H3DkwIDAQABo4IBfTCCAXkwEgYDVR0TAQH/BAgwBgEB/wIBADAOBgNVHQ8BAf8EBAMCAYYwfwYIKwYBBQUHAQEEczBxMDIGCCsGAQUFBzABhiZodHRwOi8vaXNyZy50cnVzdGlkLm9jc3AuaWRlbnRydXN0LmNvbTA7BggrBgEFBQcwAoYvaHR0cDovL2FwcHMuaWRlbnRydXN0LmNvbS9yb290cy9kc3Ryb290Y2F4My5wN2MwHwYDVR0jBBgwFoAUxKexpHsscfrb4UuQdf/EFWCFiRAwVAYDVR0gBE0wSzAIBgZngQwBAgEwPwYLKwYBBAGC3xMBAQEwMDAuBggrBgEFBQcCARYiaHR0cDovL2Nwcy5yb290LXgxLmxldHNlbmNyeXB0Lm9yZzA8BgNVHR8ENTAzMDGgL6AthitodHRwOi8vY3JsLmlkZW50cnVzdC5jb20vRFNUUk9PVENBWDNDUkwuY3JsMB0GA1UdDgQWBBSoSmpjBH3duubRObemRWXv86jsoTANBgkqhkiG9w0BAQsFAAOCAQEA3TPXEfNjWDjdGBX7CVW+dla5cEilaUcne8IkCJLxWh9KEik3JHRRHGJouM2VcGfl96S8TihRzZvoroed6ti6WqEBmtzw3Wodatg+VyOeph4EYpr/1wXKtx8/wApIvJSwtmVi4MFU5aMqrSDE6ea73Mj2tcMyo5jMd6jmeWUHK8so/joWUoHOUgwuX4Po1QYz+3dszkDqMp4fklxBwXRsW10KXzPMTZ+sOPAveyxindmjkW8lGy+QsRlGPfZ+G6Z6h7mjem0Y+iWlkYcV4PIWL1iwBi8saCbGS5jN2p8M+X+Q7UNKEkROb3N6KOqkqm57TH2H3eDJAkSnh6/DNFu0Qg==";


}
