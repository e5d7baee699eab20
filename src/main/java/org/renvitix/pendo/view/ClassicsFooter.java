/*
 * Subclasses the library's classic pull-up footer without adding behaviour, so layouts can name it
 * under this app's own package; both constructors only pass their arguments to the parent.
 */
package org.renvitix.pendo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 上拉加载底部, the SmartRefreshLayout classic footer.
 */
public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
