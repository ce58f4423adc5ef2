package net.fenmetor.hackguardenterprise.communication.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostNameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Checks the host name against the server certificate using the platform's default verifier.
     */
    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        // The platform verifier is read once at class load, so a later setDefaultHostnameVerifier
        // call does not change it.
        return PLATFORM_VERIFIER.verify(hostname, sslSession);
    }
}
