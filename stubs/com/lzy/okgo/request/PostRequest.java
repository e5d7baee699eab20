// Stand-in for OkGo (com.lzy.okgo): a small replacement written from this project's callers.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.FormBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    /** 参数作为表单提交 */
    @Override
    protected okhttp3.Request.Builder generateRequest(String url) {
        FormBody.Builder body = new FormBody.Builder();
        for (String key : params.urlParamsMap.keySet()) {
            body.add(key, params.urlParamsMap.get(key));
        }
        return new okhttp3.Request.Builder().url(url).post(body.build());
    }
}
