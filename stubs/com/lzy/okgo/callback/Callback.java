// Stand-in for OkGo (com.lzy.okgo): a small replacement written from this project's callers.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {

    /** 在子线程把OkHttp的响应转成T */
    T convertResponse(okhttp3.Response response) throws Throwable;

    /** 主线程 */
    void onSuccess(Response<T> response);

    /** 主线程 */
    void onError(Response<T> response);
}
