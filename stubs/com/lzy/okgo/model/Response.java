// Stand-in for OkGo (com.lzy.okgo): a small replacement written from this project's callers.
// An error response has a null body and carries the exception (and the HTTP code when there was
// an answer).
package com.lzy.okgo.model;

public class Response<T> {

    private T body;
    private Throwable exception;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        Response<T> response = new Response<>();
        response.body = body;
        response.rawResponse = rawResponse;
        return response;
    }

    public static <T> Response<T> error(okhttp3.Response rawResponse, Throwable exception) {
        Response<T> response = new Response<>();
        response.rawResponse = rawResponse;
        response.exception = exception;
        return response;
    }

    public T body() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{code=" + (rawResponse == null ? -1 : rawResponse.code())
                + ", message=" + (rawResponse == null ? null : rawResponse.message())
                + ", url=" + (rawResponse == null ? null : rawResponse.request().url())
                + ", body=" + body
                + ", exception=" + exception + "}";
    }
}
