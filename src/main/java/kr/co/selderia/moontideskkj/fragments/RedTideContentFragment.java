package kr.co.selderia.moontideskkj.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Iterator;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.RedTideActivity;
import kr.co.selderia.moontideskkj.util.AppUtility;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Shows one red tide report from listener.getData(): its title and date, then one labelled row
 * for each other non-empty text field of the report's JSON object, in the order the server sent
 * them. The rows are added once, in onViewCreated.
 */
public class RedTideContentFragment extends Fragment {
    static String logTag = RedTideContentFragment.class.getSimpleName();

    public interface RedTideContentFragmentListener {
        void onFragmentAttached(RedTideContentFragment fragment);
        void onFragmentDetached(RedTideContentFragment fragment);
        RedTideActivity.RedTideItem getData();
    }
    RedTideContentFragmentListener listener = null;

    // views
    private TextView titleView;
    private TextView dateView;
    private LinearLayout contentWrapper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement the listener.
        listener = (RedTideContentFragmentListener) context;
        listener.onFragmentAttached(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_red_tide_content, container, false);
        titleView = (TextView) root.findViewById(R.id.title);
        dateView = (TextView) root.findViewById(R.id.date);
        contentWrapper = (LinearLayout) root.findViewById(R.id.content_wrapper);
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener.onFragmentDetached(this);
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without a host listener or a selected report the layout stays as inflated.
        if (listener == null) return;
        RedTideActivity.RedTideItem item = listener.getData();
        if (item == null) return;

        titleView.setText(item.getTitle());
        dateView.setText(item.getDate());

        JSONObject content = item.getContent();
        if (content == null) return;

        // Title and date are already shown above. Nested objects, arrays, numbers and blank
        // strings are left out; text values may carry HTML entities, which are decoded.
        Iterator<String> keys = content.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if ("title".equals(key) || "rdate".equals(key)) continue;

            Object value = content.opt(key);
            if (!(value instanceof String)) continue;

            String text = StringEscapeUtils.unescapeHtml4(((String) value).trim());
            if (text.equals("")) continue;

            View row = LayoutInflater.from(getContext()).inflate(R.layout.fragment_red_tide_content_row, contentWrapper, false);
            TextView labelView = (TextView) row.findViewById(R.id.label);
            TextView textView = (TextView) row.findViewById(R.id.text);
            labelView.setText(key);
            textView.setText(text);
            contentWrapper.addView(row);
        }

        AppUtility.debug(logTag, "content rows : " + contentWrapper.getChildCount());
    }
}
