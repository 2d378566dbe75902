/*
 * Drives a ViewPager tab strip with one TyphoonForecastFragment per typhoon announcement. It takes
 * the announce list and the refresh action from the hosting activity, which must implement
 * OnInteractionWithContextListener. A map from tab position to live fragment is filled in getItem
 * and instantiateItem and emptied in destroyItem, so onDataUpdated reaches only the fragments that
 * currently exist. The adapter also acts as each fragment's listener, forwarding list and refresh
 * requests to the activity.
 */
package kr.co.selderia.moontideskkj.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.selderia.moontideskkj.data.TyphoonAnnounce;
import kr.co.selderia.moontideskkj.fragments.TyphoonForecastFragment;
import kr.co.selderia.moontideskkj.fragments.TyphoonFragment;
import kr.co.selderia.moontideskkj.util.AppUtility;

/**
 * 태풍정보탭바를 관리하는 얹개면 관리클라스
 */

public class TyphoonAnnounceTabsAdapter extends FragmentStatePagerAdapter implements TyphoonFragment.OnTyphoonInteractionListener {

    public static final String TAG = "TyphoonAnnounceTabsAdapter";
    private final Context mContext;
    private OnInteractionWithContextListener mListener;
    /**
     * Live fragments keyed by tab position; entries are added on creation or restore and removed
     * on destroy.
     */
    private Map<Integer, TyphoonFragment> fragments;

    //Typhoon 정보들은 Interface를 구현한 Context로부터 얻는다.
    public interface OnInteractionWithContextListener {
        public void onRefresh();
        //태풍통보들을 돌려준다.
        public List<TyphoonAnnounce> prepareTyphoonAnnounces();
    }

    //생성자
    public TyphoonAnnounceTabsAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());

        //넘겨받은 Context를 보관한다.
        mContext = activity;
        //조각목록을 창조한다.
        fragments = new HashMap<>();

        //Interface구현 Context로 넘이 지정되였는가를 점검
        try {
            // An activity that does not implement the interface leaves mListener null, so the
            // pager shows no tabs and list requests return null.
            mListener = (OnInteractionWithContextListener) activity;
        } catch (ClassCastException ex) {
            AppUtility.warn(TAG, ex.getLocalizedMessage());
        }
    }

    //지정한 Position에 해당한 보기면를 넘긴다.
    @Override
    public Fragment getItem(int position) {
        //지정한 Position을 Arguments에 집어넣는다.
        Bundle args = new Bundle();
        // Each fragment learns its tab index through the arg_position argument.
        args.putInt("arg_position", position);
        //adapter에 대응하는 fragment를 창조한다.
        TyphoonForecastFragment fragment = (TyphoonForecastFragment) Fragment.instantiate(mContext,
                TyphoonForecastFragment.class.getName(), args);
        fragment.setOnTyphoonInteractionListener(this);
        fragments.put(position, fragment);

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentStatePagerAdapter can return a fragment restored from saved state without
        // calling getItem, so the listener and map entry are set again here for every tab shown.
        TyphoonFragment fragment = (TyphoonFragment) super.instantiateItem(container, position);
        fragment.setOnTyphoonInteractionListener(this);
        fragments.put(position, fragment);
        return fragment;
    }

    //지정한 Position에 해당한 Title을 넘긴다.
    @Override
    public CharSequence getPageTitle(int position) {
        if(mListener == null) return "";
        List<TyphoonAnnounce> announces = mListener.prepareTyphoonAnnounces();

        // A tab's title is the typhoon name at the same index as the tab; it is empty when there
        // is no listener or the list is empty.
        if(announces != null && announces.size() > 0)
            return announces.get(position).getName();

        return "";
    }

    //보기면들의 개수를 넘긴다.
    @Override
    public int getCount() {
        if(mListener == null) return 0;
        List<TyphoonAnnounce> typhoonAnnounces = mListener.prepareTyphoonAnnounces();

        return (typhoonAnnounces != null) ? typhoonAnnounces.size() : 0;
    }


    //무지개면관리자에 tabs adapter에 의해 관리되는 조각이 파괴될때 호출된다.
    //이때 Listener를 해제해야 한다.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((TyphoonFragment)object).setOnTyphoonInteractionListener(null);
        // Removing the entry keeps onDataUpdated from reaching a destroyed fragment.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    //상위액티위티로부터 갱신요청을 받았을때 tabs에 연결된 fragment들을 Update한다.
    public void onDataUpdated() {
        // Each live fragment refreshes its own data; a failure in one is logged and the loop moves
        // on to the next.
        if(fragments != null) {
            //fragment들에 대한 Event처리
            Iterator<Integer> positions = fragments.keySet().iterator();
            AppUtility.debug(TAG, "fragments : " + fragments.size());

            while(positions.hasNext()) {
                int position = positions.next();
                //fragment를 얻는다.
                TyphoonForecastFragment fragment = (TyphoonForecastFragment) fragments.get(position);
                try {
                    //fragment의 자료갱신을 요청한다.
                    fragment.onDataUpdated();
                } catch (Exception ex) {
                    AppUtility.warn(TAG, ex.getLocalizedMessage());
                }
            }
        }

        // The pager then re-reads getCount and the titles, so the tabs follow a change in list
        // length.
        notifyDataSetChanged();
    }

    //태풍통보목록을 돌려준다.
    @Override
    public List<TyphoonAnnounce> requestTyphoonAnnounce() {
        if(mListener == null) return null;
        return mListener.prepareTyphoonAnnounces();
    }

    //상위 Context에 갱신을 요청한다.
    @Override
    public void refresh() {
        if(mListener != null)
            mListener.onRefresh();
    }

}
