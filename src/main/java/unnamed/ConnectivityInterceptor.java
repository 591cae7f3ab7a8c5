/*
 * An OkHttp interceptor that hands the chain to NetworkUtils.performRequest and turns a null
 * result into an IOException, so the call fails instead of passing null on.
 */
package unnamed;

import im.crisp.client.internal.network.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The library's network interceptor: sends each request only while connected.
 */
public final class ConnectivityInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = NetworkUtils.performRequest(chain);
        if (response == null) {
            throw new IOException("No network connectivity");
        }
        return response;
    }
}
