/*
 * Sends HTTP GET requests and multipart form POST requests with OkHttp, either blocking and
 * returning the body text or queued with a caller-supplied Callback. Every method builds its own
 * client with one-minute connect, write and read timeouts. Each also starts from a fresh request
 * builder passed through AppUtility.addApiToken before the URL is set. The blocking variants
 * return null when there is no body or an IOException occurs, after logging it through
 * AppUtility.error.
 */
package kr.co.selderia.moontideskkj.util;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.Callback;
import okhttp3.MultipartBody;

public class RestHelper {
    /**
     * Blocks the calling thread until the whole response is read. The body text is returned
     * whatever the HTTP status, so an error page comes back the same way as a success.
     */
    public static String get(String url) {
        String responseString = null;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        // The builder returned by AppUtility.addApiToken is the one used, so whatever it sets on
        // the request is carried into every call.
        Request.Builder requestBuilder = AppUtility.addApiToken(new Request.Builder());

        Request request = requestBuilder
                .url(url)
                .build();

        try {
            ResponseBody responseBody = client.newCall(request).execute().body();

            if(responseBody != null) {
                // string() reads the entire body into memory before the body is closed.
                responseString = responseBody.string();
                responseBody.close();
            }
        } catch (IOException e) {
            AppUtility.error("RestHelper", e.getMessage(), e);
        }

        return responseString;
    }

    /**
     * Returns at once. OkHttp runs the call on its own dispatcher thread and reports the response
     * or the failure to the callback, so the result is not seen on the calling thread.
     */
    public static void get(String url, Callback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        Request.Builder requestBuilder = AppUtility.addApiToken(new Request.Builder());

        Request request = requestBuilder
                .url(url)
                .build();

        client.newCall(request).enqueue(callback);
    }

    public static String post(String url, Map<String, String> params) {
        String responseString = null;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder();
        // FORM makes the body multipart/form-data, with one part per added field.
        formDataBuilder.setType(MultipartBody.FORM);

        if(params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);

                // Entries whose value is null are left out of the form rather than sent as empty
                // fields.
                if(value != null) {
                    formDataBuilder.addFormDataPart(key, value);
                }
            }
        }

        MultipartBody formBody = formDataBuilder.build();

        Request.Builder requestBuilder = AppUtility.addApiToken(new Request.Builder());

        Request request = requestBuilder
                .url(url)
                .post(formBody)
                .build();

        try {
            ResponseBody responseBody = client.newCall(request).execute().body();

            if(responseBody != null) {
                responseString = responseBody.string();
                responseBody.close();
            }
        } catch (IOException e) {
            AppUtility.error("RestHelper", e.getMessage(), e);
        }

        return responseString;
    }

    /**
     * Builds the same form body as the blocking post, then queues the call, and the callback
     * receives the outcome.
     */
    public static void post(String url, Map<String, String> params, Callback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder();
        formDataBuilder.setType(MultipartBody.FORM);

        if(params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);

                if(value != null) {
                    formDataBuilder.addFormDataPart(key, value);
                }
            }
        }

        MultipartBody formBody = formDataBuilder.build();

        Request.Builder requestBuilder = AppUtility.addApiToken(new Request.Builder());

        Request request = requestBuilder
                .url(url)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(callback);
    }
}
