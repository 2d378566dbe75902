package kr.co.selderia.moontideskkj.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a MyListAdapter. The item builds its own view and handles its own clicks; the adapter
 * sets lastView to the clicked row only while onClick or onLongClick runs.
 */
public abstract class MyListItem {

    View lastView;
    boolean longClickable = false;

    /**
     * MyListAdapter does not override getViewTypeCount, so every item keeps the single type 0
     * unless a subclass also changes the adapter.
     */
    public int getItemViewType() {
        return 0;
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);

    public void onClick() {
    }

    /**
     * Called only when longClickable is true. Returning true consumes the long click.
     */
    public boolean onLongClick() {
        return false;
    }
}
