/*
 * A button that opens a Kakao login session on click and picks how the user signs in. On attach it
 * installs a click listener that asks getAuthTypes which login routes are both present on the
 * device and allowed by the current Session. With one route it opens the session directly.
 * Otherwise showAuthTypeDialog lists the routes plus a cancel row and opens the one that is
 * picked. The hosting context must be an Activity, since both paths cast it for Session.open.
 */
package kr.co.selderia.moontideskkj.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.kakao.auth.AuthType;
import com.kakao.auth.Session;
import com.kakao.util.helper.StoryProtocol;
import com.kakao.util.helper.TalkProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.selderia.moontideskkj.R;

public class KakaoLoginButton extends Button {
	public KakaoLoginButton(Context context) {
		super(context);
	}

    public KakaoLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public KakaoLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public KakaoLoginButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only the Talk, Story and account types get a row; KAKAO_TALK_EXCLUDE_NATIVE_LOGIN never gets
     * one. Rows keep the order Talk, Story, account, then cancel.
     */
    private void showAuthTypeDialog(final List<AuthType> types) {
        final List<Item> list = new ArrayList<Item>();
        if (types.contains(AuthType.KAKAO_TALK))
            list.add(new Item(R.string.com_kakao_kakaotalk_account, R.drawable.kakaotalk_icon, AuthType.KAKAO_TALK));
        if (types.contains(AuthType.KAKAO_STORY))
            list.add(new Item(R.string.com_kakao_kakaostory_account, R.drawable.kakaostory_icon, AuthType.KAKAO_STORY));
        if (types.contains(AuthType.KAKAO_ACCOUNT))
            list.add(new Item(R.string.com_kakao_other_kakaoaccount, R.drawable.kakaoaccount_icon, AuthType.KAKAO_ACCOUNT));
        // The cancel row has icon 0, which means no drawable below, and a null type, which the
        // click handler treats as dismiss only.
        list.add(new Item(R.string.com_kakao_account_cancel, 0, null));
        final Item[] items = list.toArray(new Item[list.size()]);
        ArrayAdapter<Item> listadapter = new ArrayAdapter<Item>(getContext(), android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);

                tv.setText(items[position].textId);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(15);
                tv.setGravity(Gravity.CENTER);
                // The last row is always cancel, so only it gets the cancel background. For
                // example, with Talk and account offered the list holds 3 items and position 2 is
                // cancel.
                tv.setBackgroundResource((position == (list.size() - 1)) ? R.drawable.kakao_cancel_button_background : R.drawable.kakao_account_button_background);
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                // Converts 5dp to pixels with rounding; at density 2.0 this is (int) 10.5 = 10 px.
                tv.setCompoundDrawablePadding((int) (5 * getResources().getDisplayMetrics().density + 0.5f));
                return v;
            }
        };
        new AlertDialog.Builder(getContext()).setAdapter(listadapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AuthType type = items[which].authType;
                if (type != null)
                    Session.getCurrentSession().open(type, (Activity)getContext());
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Collects the routes whose apps are present, then keeps only those the session allows. If
     * none survive it falls back to KAKAO_ACCOUNT, so the result is never empty.
     */
    private List<AuthType> getAuthTypes() {
        List<AuthType> types = new ArrayList<AuthType>();
        if (TalkProtocol.existCapriLoginActivityInTalk(getContext(), Session.getCurrentSession().isProjectLogin())) {
            types.add(AuthType.KAKAO_TALK);
            types.add(AuthType.KAKAO_TALK_EXCLUDE_NATIVE_LOGIN);
        }
        if (StoryProtocol.existCapriLoginActivityInStory(getContext(), Session.getCurrentSession().isProjectLogin()))
            types.add(AuthType.KAKAO_STORY);
        types.add(AuthType.KAKAO_ACCOUNT);

        types.retainAll(Arrays.asList(Session.getCurrentSession().getAuthTypes()));

        if (types.size() == 0)
            types.add(AuthType.KAKAO_ACCOUNT);

        return types;
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener is set again on each attach, which replaces the earlier one rather than
		// adding another.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                List<AuthType> types = getAuthTypes();
                // Example: with neither Talk nor Story present, only KAKAO_ACCOUNT remains and the
                // session opens without a dialog. With Talk present, both Talk types are added, so
                // the dialog shows unless the session's own list removes one of them.
                if (types.size() == 1)
                    Session.getCurrentSession().open(types.get(0), (Activity)getContext());
                else
                    showAuthTypeDialog(types);
			}
		});
	}

    private static class Item {
        public final int textId;
        public final int icon;
        public final AuthType authType;

        public Item(int textId, Integer icon, AuthType authType) {
            this.textId = textId;
            this.icon = icon;
            this.authType = authType;
        }
    }
}
