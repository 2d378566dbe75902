/*
 * Lets the hosting screen decide whether the pull-to-refresh gesture may start, by handing the
 * child-scroll check to a callback.
 */
package kr.co.selderia.moontideskkj.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MainSwipeRefreshLayout extends SwipeRefreshLayout {
    public MainSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MainSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    MainActivityCallback callback;
    public interface MainActivityCallback {
        boolean canScrollUp();
    }

    public void setMainActivityCallback(MainActivityCallback callback) {
        this.callback = callback;
    }

    /**
     * Returning true blocks the refresh gesture. With no callback set, the library's own check on
     * the child view is used.
     */
    @Override
    public boolean canChildScrollUp() {
        return callback != null? callback.canScrollUp() : super.canChildScrollUp();
    }
}
