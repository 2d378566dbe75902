/*
 * A list row that inflates a fixed layout and wraps its label, section text, notification button,
 * selection handler strip and checked background behind setters. The constructors chain to the
 * three-argument one, which applies the myListRowViewStyle default attribute, inflates the layout,
 * finds the children and sets text colors and shadows. Every setter relies on those lookups having
 * found their views.
 */
package kr.co.selderia.moontideskkj.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import kr.co.selderia.moontideskkj.R;

public class MyListRowView extends LinearLayout {
	private final View selectionHandler;
	private final TextView labelView;
	private final TextView sectionView;
	private final ImageButton btnNoti;
	private final View checkedBackground;

	public MyListRowView(Context context) {
		this(context, null);
	}

	public MyListRowView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.myListRowViewStyle);
	}

	public MyListRowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.list_row_view_left, this);
		selectionHandler = findViewById(R.id.selectionHandler);
		labelView = (TextView) findViewById(android.R.id.text1);
		labelView.setTextColor(getResources().getColor(R.color.black));
		labelView.setShadowLayer(1, 1, 1, getResources().getColor(R.color.text_shadow_white));
		sectionView = (TextView) findViewById(R.id.section);
		sectionView.setTextColor(getResources().getColor(R.color.gray));
		sectionView.setShadowLayer(1, 1, 1, getResources().getColor(R.color.text_shadow_white));
		btnNoti = (ImageButton) findViewById(R.id.notification_button);
		// A focusable child inside a ListView row stops the row from getting item clicks, so the
		// button is made non-focusable to keep row taps working.
		btnNoti.setFocusable(false);

		checkedBackground = findViewById(R.id.checked_bg);
		ImageView im = (ImageView) findViewById(R.id.checked_image);
	}

	/**
	 * Unchecked uses INVISIBLE rather than GONE, so the background keeps its space and the row
	 * layout does not shift.
	 */
	public void setItemChecked(final boolean checked) {
		checkedBackground.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * getText keeps any styling spans in the resource string.
	 */
	public void setLabel(int textId) {
		setLabel(getResources().getText(textId));
	}

	public void setLabel(CharSequence text) {
		labelView.setText(text);
	}

	public void setNotificationButtonClick(View.OnClickListener listener) {
		btnNoti.setOnClickListener(listener);
	}

	public void setNotificationButtonRes(int id) {
		if (btnNoti != null)
			btnNoti.setImageResource(id);
	}

	public void setSection(int textId) {
		setSection(getResources().getText(textId));
	}

	public void setSection(CharSequence text) {
		sectionView.setText(text);
	}

	/**
	 * Each selection handler color or drawable setter ends in setSelectionHandlerDrawable, which
	 * replaces the handler's background.
	 */
	public void setSelectionHandlerColor(int color) {
		setSelectionHandlerDrawable(new ColorDrawable(color));
	}

	public void setSelectionHandlerColorResource(int colorId) {
		setSelectionHandlerColor(getResources().getColor(colorId));
	}

	public void setSelectionHandlerDrawable(Drawable drawable) {
		selectionHandler.setBackgroundDrawable(drawable);
	}

	public void setSelectionHandlerDrawableResource(int drawableId) {
		setSelectionHandlerDrawable(ContextCompat.getDrawable(getContext(), drawableId));
	}

	public void setSelectionHandlerVisiblity(int visiblity) {
		selectionHandler.setVisibility(visiblity);
	}

	/**
	 * Hiding uses INVISIBLE, so the handler's space in the row is kept.
	 */
	public void setSelectionHandlerVisiblity(boolean visible) {
		setSelectionHandlerVisiblity(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
