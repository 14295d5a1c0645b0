/*
 * A shared TrustStrategy that answers false for every certificate chain, which leaves the decision
 * to the client's default trust check.
 */
package ssl;

import java.security.cert.X509Certificate;

import cz.msebera.android.httpclient.ssl.TrustStrategy;

public class HttpRequestConfig implements TrustStrategy {
    public static final HttpRequestConfig INSTANCE = new HttpRequestConfig();
    @Override
    public boolean isTrusted(X509Certificate[] certificates, String authType) {
        return false;
    }
}
