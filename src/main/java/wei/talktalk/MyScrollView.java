/*
 * Reports each scroll change to a registered listener as reaching the top, reaching the bottom, or
 * scrolling in between. The bottom case only fires after getView has been called, because that is
 * the only place the content child is stored.
 */
package wei.talktalk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

// 可以知道捲到最上面、最下面或中間的 ScrollView
public class MyScrollView extends ScrollView {

	private OnScrollListener onScrollListener;
	private View contentView;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getView() {
		contentView = getChildAt(0);
		return contentView;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		// Bottom means the visible window's lower edge has reached the content height. For
		// example, t=600 with a height of 400 reaches content 1000.
		if (t <= 0) {
			onScrollListener.onTop();
		} else if (contentView != null && t + getHeight() >= contentView.getMeasuredHeight()) {
			onScrollListener.onBottom();
		} else {
			onScrollListener.onScroll();
		}
	}

	public interface OnScrollListener {
		void onScroll();

		void onBottom();

		void onTop();
	}
}
