/*
 * Supplies the TLS pieces that HttpClient installs. The socket factory takes its trust managers
 * from the platform default TrustManagerFactory initialised with a null KeyStore, so the system's
 * default trusted certificates apply. The hostname verifier forwards each check to
 * HttpsURLConnection's default verifier.
 */
package app.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslUtils {
    public static SSLSocketFactory createSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("SSL");
            context.init(null, createTrustManagers(), new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            // Any setup failure is rethrown unchecked, so building HttpClient fails rather than
            // going on without these settings.
            throw new RuntimeException(e);
        }
    }

    // 使用系统默认的证书校验
    private static TrustManager[] createTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

    public static HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
