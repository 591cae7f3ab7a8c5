/*
 * Supplies Android-specific TLS behaviour on top of M6.n_2. The constructor keeps, in a fixed
 * order, only the candidates whose a() returns true. d() and f() each hand the socket to the first
 * kept candidate whose b(socket) accepts it. The trust-manager hook prefers
 * X509TrustManagerExtensions, and cleartext permission comes from NetworkSecurityPolicy.
 */
package net.ralmero;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class AndroidTlsPlatform extends M6.n_2 {

    public final ArrayList providers;

    public AndroidTlsPlatform() {
        N6.a_2 provider = null;
        // Requires i3.h_2.w() and API 29 or later, the same test as supportsModernTls; otherwise
        // the first slot holds null.
        if (i3.h_2.w() && Build.VERSION.SDK_INT >= 29) {
            provider = new N6.a_2();
        }
        N6.m_2 firstDeferred = new N6.m_2(N6.f_2.f);
        N6.m_2 secondDeferred = new N6.m_2(N6.k.a);
        N6.m_2 thirdDeferred = new N6.m_2(N6.h_2.a);

        // Order sets priority: when several kept candidates accept a socket, the earliest one
        // serves it.
        N6.n_2[] candidates = {provider, firstDeferred, secondDeferred, thirdDeferred};
        ArrayList all = b6.h_2.V(candidates);

        ArrayList<N6.n_2> supported = new ArrayList();
        for (Object candidate : all) {
            N6.n_2 provider2 = (N6.n_2) candidate;
            // Example: on API 28 no first candidate is built, and if the second's a() is false,
            // only the last two are kept.
            if (provider2.a()) {
                supported.add(provider2);
            }
        }
        this.providers = supported;
    }

    @Override
    public final r0.d_2 b(X509TrustManager trustManager) {
        Object extensions = null;
        try {
            extensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException e) {
            extensions = null;
        }

        N6.b_2 trustExtensions = null;
        if (extensions != null) {
            trustExtensions = new N6.b_2(trustManager,
                    (X509TrustManagerExtensions) extensions);
        }

        return trustExtensions != null
                ? trustExtensions
                : new Q6.a_2(c(trustManager));
    }

    @Override
    public final void d(SSLSocket socket, String hostname, List protocols) throws IOException, NoSuchMethodException {
        n6.h_2.e(protocols, "protocols");

        Object match = null;
        for (Object candidate : this.providers) {
            N6.n_2 provider = (N6.n_2) candidate;
            if (provider.b(socket)) {
                match = candidate;
                break;
            }
        }

        N6.n_2 provider = (N6.n_2) match;
        // With no accepting candidate, nothing is applied to the socket and no error is raised.
        if (provider != null) {
            provider.d(socket, hostname, protocols);
        }
    }

    @Override
    public final String f(SSLSocket socket) throws NoSuchMethodException {
        String protocol;

        Object selected = null;
        for (Object candidate : this.providers) {
            N6.n_2 provider = (N6.n_2) candidate;
            if (provider.b(socket)) {
                selected = candidate;
                break;
            }
        }

        N6.n_2 provider = (N6.n_2) selected;
        if (provider != null) {
            protocol = provider.c(socket);
        } else {
            protocol = null;
        }

        return protocol;
    }

    @Override
    public final boolean h(String hostname) {
        n6.h_2.e(hostname, "hostname");
        NetworkSecurityPolicy policy = NetworkSecurityPolicy.getInstance();
        // The answer follows the app's network security configuration for that host.
        return policy.isCleartextTrafficPermitted(hostname);
    }

    public static final boolean supportsModernTls =
            i3.h_2.w() && Build.VERSION.SDK_INT >= 29;
}
