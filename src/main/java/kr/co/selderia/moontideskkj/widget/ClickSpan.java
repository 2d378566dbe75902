/*
 * Adapts ClickableSpan to a no-argument listener, so clickable text can run a callback without
 * being handed the clicked view.
 */
package kr.co.selderia.moontideskkj.widget;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {
	private OnClickListener listener = null;

	public ClickSpan(OnClickListener listener) {
		super();
		this.listener = listener;
	};

	/**
	 * With a null listener the click does nothing.
	 */
	public void onClick(View widget) {
		if (null != this.listener)
			this.listener.onClick();
	}

	public interface OnClickListener {

		public void onClick();
	}
}
