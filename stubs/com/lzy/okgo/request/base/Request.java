// Stand-in for OkGo (com.lzy.okgo): a small replacement written from this project's callers.
// execute() sends the request asynchronously with OkHttp and hands the result to the callback
// on the main thread: onSuccess for a 2xx answer, onError for an IO failure or any other code;
// a call cancelled by OkGo.getInstance().cancelTag gets neither.
// The system property "okgo.hosts" (read per request) rewrites URL prefixes, e.g.
// "https://api.boardmaker.example=http://127.0.0.1:4567,https://lichess.org=http://127.0.0.1:4568".
package com.lzy.okgo.request.base;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request> {

    /** One shared OkHttp client for every request. */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected String url;
    protected Object tag;
    protected HttpParams params = new HttpParams();
    protected LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.urlParamsMap.putAll(params.urlParamsMap);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /** 取消tag相同的请求（排队中和进行中的） */
    public static void cancelTag(Object tag) {
        for (Call call : CLIENT.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : CLIENT.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    /** 由子类生成请求：get把参数放在url上，post放在表单里 */
    protected abstract okhttp3.Request.Builder generateRequest(String url);

    public void execute(final Callback<T> callback) {
        okhttp3.Request.Builder builder = generateRequest(mapHost(url));
        for (String key : headers.keySet()) {
            builder.header(key, headers.get(key));
        }
        builder.tag(tag);
        CLIENT.newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(call, callback, Response.<T>error(null, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                try {
                    // This stub treats any code outside 200..299 as an error. OkGo itself reports
                    // only 404 and codes from 500 up as network errors and passes other codes on
                    // to convertResponse.
                    if (!rawResponse.isSuccessful()) {
                        deliverError(call, callback, Response.<T>error(rawResponse,
                                new IOException("HTTP " + rawResponse.code() + " " + rawResponse.message())));
                        return;
                    }
                    final Response<T> response = Response.success(callback.convertResponse(rawResponse), rawResponse);
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!call.isCanceled()) callback.onSuccess(response);
                        }
                    });
                } catch (Throwable e) {
                    deliverError(call, callback, Response.<T>error(rawResponse, e));
                } finally {
                    rawResponse.close();
                }
            }
        });
    }

    private static <T> void deliverError(final Call call, final Callback<T> callback, final Response<T> response) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) callback.onError(response);
            }
        });
    }

    /** okgo.hosts: 逗号分隔的 FROM=TO，url以FROM开头时换成TO */
    private static String mapHost(String url) {
        String hosts = System.getProperty("okgo.hosts");
        if (hosts == null) {
            return url;
        }
        // This rewrite exists only in this stub, not in OkGo. The first pair whose FROM prefixes
        // the URL wins, and pairs without '=' or with an empty FROM are skipped.
        for (String pair : hosts.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String from = pair.substring(0, eq).trim();
            if (!from.isEmpty() && url.startsWith(from)) {
                return pair.substring(eq + 1).trim() + url.substring(from.length());
            }
        }
        return url;
    }
}
