/*
 * Adds HTTP Basic authentication to each request passing through the chain, replacing any
 * Authorization header already present.
 */
package net.drabeno.chat.http;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class ZendeskInterceptor implements Interceptor {

    private String credentials;

    public ZendeskInterceptor(String user, String password) {
        // The Basic header value is built once from user and password and reused for every
        // request.
        credentials = Credentials.basic(user, password);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Request requestWithBasicAuthentication = originalRequest.newBuilder()
                .header("Authorization", credentials)
                .build();
        Timber.e("ZendeskInterceptor.intercept");

        return chain.proceed(requestWithBasicAuthentication);
    }
}
