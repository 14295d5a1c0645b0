package ssl;

import javax.net.ssl.SSLException;

/**
 * @deprecated do not use.
 */
@Deprecated
public class StrictHostnameVerifier extends HostnameVerifierBase {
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
        verifyHost(host, cns, subjectAlts, true);
    }
}
