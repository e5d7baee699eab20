// Stand-in for OkGo (com.lzy.okgo): a small replacement written from this project's callers.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    /** 参数拼在url上 */
    @Override
    protected okhttp3.Request.Builder generateRequest(String url) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (String key : params.urlParamsMap.keySet()) {
            urlBuilder.addQueryParameter(key, params.urlParamsMap.get(key));
        }
        return new okhttp3.Request.Builder().url(urlBuilder.build()).get();
    }
}
