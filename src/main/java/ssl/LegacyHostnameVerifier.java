package ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;

/**
 * A {@link HostnameVerifier} that also declares a
 * {@link #verify(String, String[], String[])} method taking the common names
 * and subject alternative names.
 *
 * @deprecated do not use.
 */
@Deprecated
public interface LegacyHostnameVerifier extends HostnameVerifier {
    void verify(String host, String[] cns, String[] subjectAlts) throws SSLException;
}
