package com.zaltevio;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Retries a request that failed with an IOException or an unsuccessful response, up to maxRetry
 * more times. The last failure is handed on: the last response, or the last IOException when no
 * try got an answer.
 */
public class RetryIntercepter implements Interceptor {
    private final int maxRetry;

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        IOException failure = null;
        for (int tries = 0; tries <= maxRetry; tries++) {
            if (response != null) {
                response.close();
                response = null;
            }
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                failure = e;
                continue;
            }
            if (response.isSuccessful()) {
                return response;
            }
        }
        if (response != null) {
            return response;
        }
        throw failure;
    }
}
