/*
 * Subclasses the library's classic pull-down header without adding behaviour, so layouts can name
 * it under this app's own package; both constructors only forward their arguments.
 */
package org.renvitix.pendo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新头部, the SmartRefreshLayout classic header.
 */
public class ClassicsHeader extends com.scwang.smart.refresh.header.ClassicsHeader {

    public ClassicsHeader(Context context) {
        super(context);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
