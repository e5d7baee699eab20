// Stand-in for OkGo (com.lzy.okgo): a small replacement written from this project's callers.
// A later put with the same key replaces the earlier value.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpParams {

    public LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value, boolean... isReplace) {
        urlParamsMap.put(key, value);
    }

    public void put(String key, int value, boolean... isReplace) {
        urlParamsMap.put(key, String.valueOf(value));
    }

    public void put(String key, long value, boolean... isReplace) {
        urlParamsMap.put(key, String.valueOf(value));
    }
}
