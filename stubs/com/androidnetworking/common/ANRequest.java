// Stand-in for Fast Android Networking's request (library not served): one real OkHttp call, results on the main looper.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest<T extends ANRequest> {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final JSONObject body;
    private volatile Call call;
    private volatile boolean cancelled;

    ANRequest(String method, String url, Map<String, String> headers, JSONObject body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    /** Stops the call; its listener then hears nothing. */
    public void cancel(boolean forceCancel) {
        cancelled = true;
        if (call != null) call.cancel();
    }

    /** A 2xx JSON body goes to onResponse; any other status to onError with its code and body. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(new Result() {
            @Override
            public void ok(Response response) throws IOException {
                String text = response.body().string();
                if (!response.isSuccessful()) {
                    listener.onError(error(null, response.code(), text));
                    return;
                }
                JSONObject json;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    listener.onError(error(e, response.code(), text));
                    return;
                }
                listener.onResponse(json);
            }

            @Override
            public void failed(Throwable t) {
                listener.onError(error(t, 0, null));
            }
        });
    }

    /** Every HTTP response, whatever its status, goes to onResponse with its body readable. */
    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        send(new Result() {
            @Override
            public void ok(Response response) {
                listener.onResponse(response);
            }

            @Override
            public void failed(Throwable t) {
                listener.onError(error(t, 0, null));
            }
        });
    }

    private interface Result {
        void ok(Response response) throws IOException;

        void failed(Throwable t);
    }

    /**
     * Unlike Fast Android Networking, this stub sets no error detail on the ANError. The library
     * fills that detail in to tell a connection error, an error response from the server and a
     * parse error apart.
     */
    private static ANError error(Throwable cause, int code, String body) {
        ANError error = cause == null ? new ANError() : new ANError(cause);
        error.setErrorCode(code);
        error.setErrorBody(body);
        return error;
    }

    private void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled) runnable.run();
        });
    }

    private void send(final Result result) {
        final Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            if ("POST".equals(method)) {
                builder.post(RequestBody.create(body == null ? "" : body.toString(), JSON));
            }
            request = builder.build();
        } catch (IllegalArgumentException e) {
            onMain(() -> result.failed(e));
            return;
        }
        call = CLIENT.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMain(() -> result.failed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read here, off the main thread, so listeners may read it anywhere.
                try (ResponseBody body = response.body()) {
                    Response buffered = response.newBuilder()
                            .body(ResponseBody.create(body.bytes(), body.contentType())).build();
                    onMain(() -> {
                        try {
                            result.ok(buffered);
                        } catch (IOException e) {
                            result.failed(e);
                        }
                    });
                } catch (IOException e) {
                    onMain(() -> result.failed(e));
                }
            }
        });
    }

    public static class GetRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        /**
         * The priority is ignored in this stub. The library uses it to order requests that are
         * waiting in its executor's queue.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest("GET", url, headers, null);
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private JSONObject body;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            this.body = body;
            return this;
        }

        /**
         * The priority is dropped in this stub, unlike the library, which queues higher-priority
         * requests ahead of lower ones.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest("POST", url, headers, body);
        }
    }
}
