package ssl;

import java.security.cert.X509Certificate;

import trust.CertificateChecker;

public class HttpRequestConfig implements CertificateChecker {
    public static final HttpRequestConfig INSTANCE = new HttpRequestConfig();
    @Override
    public boolean isSingleChain(X509Certificate[] certificates, String authType) {
        return certificates.length == 1;
    }
}
