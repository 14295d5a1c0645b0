/*
 * A hostname verifier whose three-argument verify calls the inherited AbstractVerifier check with
 * the strict flag set to true; INSTANCE is a shared object, and toString returns "STRICT".
 */
package ssl;

import javax.net.ssl.SSLException;

import cz.msebera.android.httpclient.conn.ssl.AbstractVerifier;

/**
 * @deprecated do not use.
 */
@Deprecated
public class StrictHostnameVerifier extends AbstractVerifier {
    public final static StrictHostnameVerifier INSTANCE = new StrictHostnameVerifier();
    @Override
    public final String toString() {
        return "STRICT";
    }
    @Override
    public final void verify(
            final String host,
            final String[] cns,
            final String[] subjectAlts) throws SSLException {
        verify(host, cns, subjectAlts, true);
    }
}
