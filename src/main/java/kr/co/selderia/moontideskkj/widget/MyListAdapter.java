/*
 * Adapts MyListItem objects to list views. Each item supplies its own row view and view type, and
 * taps and long presses are routed back to the item that was tapped.
 */
package kr.co.selderia.moontideskkj.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MyListAdapter extends ArrayAdapter<MyListItem>
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public MyListAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(position, convertView, parent);
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position counts the ListView's header rows, so they are subtracted to get the
		// adapter index; parent must be a ListView for the cast.
		MyListItem item = getItem(position - ((ListView) parent).getHeaderViewsCount());
		// lastView is set only while the callback runs. This lets the item reach its row view
		// during the click without keeping a reference afterward.
		item.lastView = view;
		item.onClick();
		item.lastView = null;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		MyListItem item = getItem(position - ((ListView) parent).getHeaderViewsCount());
		if (item.longClickable) {
			item.lastView = view;
			boolean ret = item.onLongClick();
			item.lastView = null;
			return ret;
		}
		return false;
	}
}
