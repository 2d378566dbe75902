/*
 * Shows one typhoon announcement as a RecyclerView list, chosen by the index passed to the
 * constructor. Row 0 is a header with the name, announce time, map image and remarks, row 1 is the
 * current position and strength, and later rows are the announcement's forecasts. The adapter
 * holds no data of its own: every count and bind calls the listener's prepareTyphoonAnnounces and
 * indexes it with the stored position, so the listener must be set before rows appear.
 * getItemViewType splits rows into two view types, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it.
 */
package kr.co.selderia.moontideskkj.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.TyphoonImageActivity;
import kr.co.selderia.moontideskkj.data.TyphoonAnnounce;
import kr.co.selderia.moontideskkj.data.TyphoonForecast;
import kr.co.selderia.moontideskkj.fragments.ImageViewFragment;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;

/**
 * 태풍정보 RecyclerView Adapter
 */
public class TyphoonAnnounceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for row 0; it looks up the header views once, so binding only sets text, visibility
     * and the image.
     */
    public static class TyphoonNowViewHolder extends RecyclerView.ViewHolder {
        //태풍이름
        private TextView mTyphoonName;
        //태풍공표시각
        private TextView mAnnounceTime;
        //지도화상
        private ImageView mImage;
        //R요인1
        private TextView mRemark1;
        //R요인2
        private TextView mRemark2;
        //R요인3
        private TextView mRemark3;

        public TyphoonNowViewHolder(View rootView) {
            super(rootView);
            mTyphoonName = (TextView) rootView.findViewById(R.id.typhoon_name);
            mAnnounceTime = (TextView) rootView.findViewById(R.id.typhoon_tm_fc);
            mImage = (ImageView) rootView.findViewById(R.id.typhoon_image);
            mRemark1 = (TextView) rootView.findViewById(R.id.typ_rem1);
            mRemark2 = (TextView) rootView.findViewById(R.id.typ_rem2);
            mRemark3 = (TextView) rootView.findViewById(R.id.typ_rem3);

            //지도화상을 클릭하면 활성창에서 이미지를 보게 한다.
            mImage.setClickable(true);
            // Dialog handler attached when the holder is created; bindNowViewHolder later sets its
            // own click listener on the same view, which replaces this one once the row is bound.
            mImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    try
                    {
                        //선택한 탭을 얻는다.
                        View tabView = (View)v.getParent();

                        // Finds the adapter through the tag that onBindViewHolder puts on the item
                        // view, so this depends on the image's direct parent being that item view.
                        // A missing tag or a wrong cast throws, and the catch below logs it.
                        TyphoonAnnounceAdapter adapter = (TyphoonAnnounceAdapter)tabView.getTag();
                        if(adapter.mListener != null)
                        {
                            TyphoonAnnounce typhoonAnnounce =
                                    adapter.mListener.prepareTyphoonAnnounces().get(adapter.mPosition);
                            //URL주소를 넘기기 위하여
                            Bundle args = new Bundle();
                            // Builds the same address shape as bindNowViewHolder: the service base
                            // URL, a fixed image path, then the announcement's image file name.
                            args.putString("arg_image_url", TideIntentService.KMA_SOURCE_BASE_URL + "/repositary/image/typ/img/" + typhoonAnnounce.getImg());

                            // Requires the view's context to be an AppCompatActivity; any other
                            // context throws ClassCastException, which the catch logs instead of
                            // letting the app crash.
                            FragmentManager fm = ((AppCompatActivity) v.getContext()).getSupportFragmentManager();
                            ImageViewFragment imageDialogFragment = new ImageViewFragment();
                            imageDialogFragment.setArguments(args);

                            //대화창을 출력한다.
                            imageDialogFragment.show(fm, null);
                        }
                    }
                    catch(Exception ex)
                    {
                        AppUtility.warn(TAG, ex.getLocalizedMessage());
                    }
                }
            });
        }
    }

    /**
     * Holder shared by row 1 (current state) and the forecast rows; both fill these five fields
     * plus a time text that is looked up by id at bind time.
     */
    public static class TyphoonFctViewHolder extends RecyclerView.ViewHolder {
        //중심위도경도위치
        private TextView mCenterLocation;
        //최대풍속
        private TextView mWindSpeed;
        //풍속반경
        private TextView mSpeedRadius;
        //태풍강도
        private TextView mSizeStrength;
        //태풍방향
        private TextView mDirection;

        public TyphoonFctViewHolder(View rootView) {
            super(rootView);
            mCenterLocation = (TextView) rootView.findViewById(R.id.typ_center_location);
            mWindSpeed = (TextView) rootView.findViewById(R.id.typ_wind_speed_sec);
            mSpeedRadius = (TextView) rootView.findViewById(R.id.typ_speed_rad);
            mSizeStrength = (TextView) rootView.findViewById(R.id.typ_size_strength);
            mDirection = (TextView) rootView.findViewById(R.id.typ_direction);
        }
    }


    private static final String TAG = "TyphoonAnnounceAdapter";

    private Context mContext;
    /**
     * Index into the listener's announce list of the one announcement this adapter displays; every
     * row reads that same entry.
     */
    private int mPosition;

    //ChangeListener
    private OnInteractionListener mListener;


    //태풍통보인터페이스
    public static interface OnInteractionListener {
        /**
         * Called again on each count, bind and click rather than cached, so rows reflect whatever
         * list the implementer returns at that moment; it may return null.
         */
        public List<TyphoonAnnounce> prepareTyphoonAnnounces();
    }

    //생성자
    public TyphoonAnnounceAdapter(Context context, int position) {
        mContext = context;
        mPosition = position;
    }

    /**
     * Row 0 gets type 0 and is inflated as the header; every other row gets type 1.
     * onCreateViewHolder and onBindViewHolder both branch on these two values.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0) return 0;
        return 1;
    }

    //무지개면에 배치할 항목들의 개수를 돌려준다.
    @Override
    public int getItemCount() {
        int count = 0;

        if(mListener != null) {
            List<TyphoonAnnounce> announceList = mListener.prepareTyphoonAnnounces();
            if(announceList != null) {
                if(mPosition < announceList.size())
                {
                    // The header row is always present once the announce exists. With null
                    // forecasts only it is shown; otherwise the count is forecasts plus two (the
                    // header and the current position).
                    count = 1;
                    // mPosition was just checked against the list size, so this bounds-checked
                    // lookup gets an in-range index.
                    TyphoonAnnounce ann = getTyphoonAnnounce(mPosition);
                    AppUtility.debug(TAG, "ann : " + ann + ", ann.getForecasts() : " + ann.getForecasts());
                    if(ann.getForecasts() != null)
                        count = ann.getForecasts().size() + 2;
                }
            }
        }

        AppUtility.debug(TAG, "getItemCount : count : " + count + ", mListener" + mListener);
        return count;
    }


    //무지개면에서 지정된 위치에 있는 항목을 돌려준다.
    public TyphoonAnnounce getTyphoonAnnounce(int position) {
        // Returns null when there is no listener, the list is null, or the position is outside
        // 0..size-1 (for example -1, or size itself), rather than throwing.
        if(mListener == null) return null;
        List<TyphoonAnnounce> announceList = mListener.prepareTyphoonAnnounces();
        if(announceList == null) return null;
        if (position > -1 && position < announceList.size()) {
            return announceList.get(position);
        } else {
            return null;
        }
    }

    //태풍통보들의 개수를 돌려준다.
    public int getTyphoonAnnouncesCount() {
        // Counts every announcement in the listener's list, not the rows of this adapter; returns
        // 0 when there is no listener or no list.
        if(mListener == null) return 0;
        List<TyphoonAnnounce> announceList = mListener.prepareTyphoonAnnounces();
        if(announceList == null) return 0;
        return announceList.size();
    }


    //무지개에 RecyclerView에 신/구 조작을 채워넣을 때 호출된다.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //조작에 분류객체를 묶는다.
        holder.itemView.setTag(this);

        // The row position only chooses the view type and sub-row; the data always comes from the
        // announcement at mPosition. If that announcement is missing, the holder keeps whatever it
        // showed before.
        AppUtility.debug(TAG, "onBindViewHolder : " + position);
        //조작뷰형에 따라 해당한 Binding함수를 선택한다.
        if (getItemViewType(position) == 0) {
            ((TyphoonNowViewHolder) holder).itemView.setTag(this);
            TyphoonAnnounce ann = getTyphoonAnnounce(mPosition);
            AppUtility.debug(TAG, "ann : " + ann);
            if(ann != null) bindNowViewHolder(holder, ann, position);
        } else {
            ((TyphoonFctViewHolder) holder).itemView.setTag(this);
            TyphoonAnnounce ann = getTyphoonAnnounce(mPosition);
            if(ann != null) bindFctViewHolder(holder, ann, position);
        }
    }


    //태풍정보정보칸에서 현재정보칸
    private void bindNowViewHolder(final RecyclerView.ViewHolder holder, final TyphoonAnnounce typhoonAnnounce, int position) {
        // Fills the header: a title joined from string resources, the sequence number, and the
        // Korean and English names, plus the announce time parsed as yyyyMMddHHmm and reformatted
        // with a resource pattern.
        AppUtility.debug(TAG, "createNow + " + typhoonAnnounce.toString());
        TyphoonNowViewHolder nowViewHolder = ((TyphoonNowViewHolder)holder);
        //태풍이름
        nowViewHolder.mTyphoonName.setText(mContext.getString(R.string.th)+ typhoonAnnounce.getSeq()+
                mContext.getString(R.string.called) + " " +
                mContext.getString(R.string.typhoon) + " " +
                typhoonAnnounce.getName() + "(" + typhoonAnnounce.getNameEn() + ")");
        //태풍공표시각
        nowViewHolder.mAnnounceTime.setText(AppUtility.formatDate(AppUtility.parseDate(typhoonAnnounce.getTmFc(), "yyyyMMddHHmm"),
                mContext.getString(R.string.format_ymd_readable)) +
                " " + mContext.getString(R.string.announce));
        //태풍화상
        final String imageUrl = TideIntentService.KMA_SOURCE_BASE_URL + "/repositary/image/typ/img/" + typhoonAnnounce.getImg();
        // Glide loads the map asynchronously into the recycled ImageView, scaled to fit inside it.
        Glide.with(mContext)
                .load(imageUrl)
                .fitCenter()
                .into(nowViewHolder.mImage);

        //태풍화상을 누를때 수신된 그림을 새창에 펼친다.
        nowViewHolder.mImage.setOnClickListener(new View.OnClickListener() {
            // Opens the image in a separate activity, passing the URL under the same extra key
            // that the dialog path uses.
            @Override
            public void onClick(View v) {
                //사용자에게 이미지보기를 요청하는 Intent형 행동을 만든다.
                Intent imageViewIntent = new Intent(mContext, TyphoonImageActivity.class);
                //그림을 읽어들일 url을 넘겨준다.
                imageViewIntent.putExtra("arg_image_url", imageUrl);

                //사용자에게 이미지를 보여준다.
                mContext.startActivity(imageViewIntent);
            }
        });

        //R요인1
        nowViewHolder.mRemark1.setText(typhoonAnnounce.getRem());

        // Both start empty, so a missing second or third remark hides its view below.
        String rem2 = "";
        String rem3 = "";
        //R요인2, R요인3
        String[] rems = AppUtility.fixNull(typhoonAnnounce.getRef()).split("\\|");

        // getRef holds up to two remarks separated by a pipe, escaped here because split takes a
        // regex. "A|B" gives rem2 "A" and rem3 "B"; "A" gives only rem2; an empty string splits
        // into one empty element, so both stay empty.
        if(rems.length > 0) rem2 = rems[0];
        if(rems.length > 1) rem3 = rems[1];

        // Visibility is set in both branches because holders are recycled; otherwise a shown or
        // hidden state from an earlier bind would carry over.
        if(!rem2.equals("")) {
            nowViewHolder.mRemark2.setText(rem2);
            nowViewHolder.mRemark2.setVisibility(View.VISIBLE);
        } else {
            nowViewHolder.mRemark2.setVisibility(View.GONE);
        }
        if(!rem3.equals("")) {
            nowViewHolder.mRemark3.setText(rem3);
            nowViewHolder.mRemark3.setVisibility(View.VISIBLE);
        } else
            nowViewHolder.mRemark3.setVisibility(View.GONE);
    }

    //태풍정보정보칸에서 예보정보칸
    private void bindFctViewHolder(final RecyclerView.ViewHolder holder, TyphoonAnnounce typhoonAnnounce, int position) {
        TyphoonFctViewHolder fctViewHolder = ((TyphoonFctViewHolder)holder);
        // Row 1 shows the announcement's own current fields: time, latitude/longitude and place,
        // wind in m/s plus km/h via msToKms, wind radius, size and strength, and direction with
        // speed. The radius text is cleared when typ15ed is empty so recycled rows don't keep old
        // text. ", " joins size and strength only when both are non-empty, so size "Large" with an
        // empty strength shows just "Large".
        if(position == 1) {
            //태풍공표시각
            ((TextView)holder.itemView.findViewById(R.id.typhoon_tm)).setText(AppUtility.formatDate(AppUtility.parseDate(typhoonAnnounce.getTypTm(),
                     "yyyyMMddHHmm"), "yyyy.MM.dd HH:mm") + " " + mContext.getString(R.string.now));
            //중심 위도/경도/위치
            fctViewHolder.mCenterLocation.setText(typhoonAnnounce.getTypLat() + " N, " +
                    typhoonAnnounce.getTypLon() + " E" + "\n" +
                    typhoonAnnounce.getTypLoc());
            //최대풍속
            fctViewHolder.mWindSpeed.setText(mContext.getString(R.string.velocity_sec) + ": " +
                    typhoonAnnounce.getTypWs() + mContext.getString(R.string.velocity_ms_unit) + ", " +
                    mContext.getString(R.string.velocity_hour) + ": " +
                    AppUtility.msToKms(typhoonAnnounce.getTypWs()) + mContext.getString(R.string.velocity_kmh_unit));
            //풍속반경
            if(!typhoonAnnounce.getTyp15ed().equals(""))
                fctViewHolder.mSpeedRadius.setText(
                        typhoonAnnounce.getTyp15() + mContext.getString(R.string.km_unit) +
                                " (" + typhoonAnnounce.getTyp15ed() + " " + mContext.getString(R.string.value_about) +
                                typhoonAnnounce.getTyp15er() + mContext.getString(R.string.km_unit) + ")");
            else
                fctViewHolder.mSpeedRadius.setText("");
            //태풍크기, 강도
            fctViewHolder.mSizeStrength.setText(typhoonAnnounce.getTypSize() +
                    (((!typhoonAnnounce.getTypSize().equals(""))&&(!typhoonAnnounce.getTypStrength().equals(""))) ? ", " : "") +
                    typhoonAnnounce.getTypStrength());
            //태풍 이동속도
            fctViewHolder.mDirection.setText(typhoonAnnounce.getTypDir() + ", " +
                    typhoonAnnounce.getTypSp() + mContext.getString(R.string.velocity_kmh_unit));
        } else {
            // Forecast rows read from the announcement's forecast list; a null list leaves the row
            // unbound, matching getItemCount, which then reports only the header.
            List<TyphoonForecast> typhoonForecasts = typhoonAnnounce.getForecasts();
            if(typhoonForecasts == null) return;

            // Rows 0 and 1 are the header and the current state, so forecasts start at row 2. With
            // three forecasts, getItemCount returns 5 and rows 2, 3 and 4 map to indexes 0, 1 and
            // 2.
            int index = position - 2;
            // Guards against a list that shrank after the count was taken; an out-of-range row is
            // left as it was.
            if((index < 0) || (index >= typhoonForecasts.size())) return;
            //태풍예보
            TyphoonForecast typhoonForecast = typhoonForecasts.get(index);
            //태풍예보시각
            ((TextView)holder.itemView.findViewById(R.id.typhoon_tm)).setText(AppUtility.formatDate(AppUtility.parseDate(typhoonForecast.getFtTm(),
                    "yyyyMMddHHmm"), "yyyy.MM.dd HH:mm") + " " + mContext.getString(R.string.predict));
            //태풍형세
            //중심 위도/경도/위치
            fctViewHolder.mCenterLocation.setText(typhoonForecast.getFtLat() + " N, " +
                    typhoonForecast.getFtLon() + " E" + "\n" +
                    typhoonForecast.getFtLoc());
            //최대풍속
            fctViewHolder.mWindSpeed.setText(mContext.getString(R.string.velocity_sec) + ": " +
                    typhoonForecast.getFtWs() + mContext.getString(R.string.velocity_ms_unit) + ", " +
                    mContext.getString(R.string.velocity_hour) + ": " +
                    AppUtility.msToKms(typhoonForecast.getFtWs()) + mContext.getString(R.string.velocity_kmh_unit));
            //풍속반경
            if(!typhoonForecast.getFt15ed().equals(""))
                fctViewHolder.mSpeedRadius.setText(
                        typhoonForecast.getFt15() + mContext.getString(R.string.km_unit) +
                                " (" + typhoonForecast.getFt15ed() + " " + mContext.getString(R.string.value_about) +
                                typhoonForecast.getFt15er() + mContext.getString(R.string.km_unit) + ")");
            else
                fctViewHolder.mSpeedRadius.setText("");
            //태풍크기, 강도
            fctViewHolder.mSizeStrength.setText(typhoonForecast.getFtSize() +
                    (((!typhoonForecast.getFtSize().equals(""))&&(!typhoonForecast.getFtStrength().equals(""))) ? ", " : "") +
                    typhoonForecast.getFtStrength());
            //태풍 이동속도
            fctViewHolder.mDirection.setText(typhoonForecast.getFtDir() + ", " +
                    typhoonForecast.getFtSp() + mContext.getString(R.string.velocity_kmh_unit));
        }
    }

    //무지개에 RecycerView에 채워넣을 ViewHolder를 창조한다.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the header layout for type 0 and the forecast layout for any other type.
        AppUtility.debug(TAG, "onCreateViewHolder : viewType :" + viewType);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0)
        {
            //무지개면에 RecycerView에 채워넣기 위한 항목 ViewHolder를 창조한다.
            View rootView = inflater.inflate(R.layout.fragment_typhoon_now_item, null);
            // The root is inflated without a parent and so has no layout params; full width and
            // content height are set here for the list row.
            rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            return new TyphoonNowViewHolder(rootView);
        } else {
            //무지개면에 RecycerView에 채워넣기 위한 항목 ViewHolder를 창조한다.
            View rootView = inflater.inflate(R.layout.fragment_typhoon_fct_item, null);
            rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            return new TyphoonFctViewHolder(rootView);
        }
    }


    /**
     * Until this is called, getItemCount returns 0 and getTyphoonAnnounce returns null; setting
     * the listener does not itself notify the RecyclerView.
     */
    public void setOnInteractionListener(OnInteractionListener listener) {
        mListener = listener;
    }
}
