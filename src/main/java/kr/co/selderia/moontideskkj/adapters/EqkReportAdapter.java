/*
 * Shows at most one earthquake report in a RecyclerView. getItemCount is 1 when the listener
 * returns a report and 0 otherwise, and the single row shows the report's time, image, magnitude,
 * epicentre, depth, intensity, remarks and effects. The image is loaded with Glide, and tapping it
 * opens TyphoonImageActivity with the image URL. The optional text fields are hidden, together
 * with their labels and wrappers, when they are empty or null. onBindViewHolder calls the listener
 * directly, so it relies on a row existing only when getItemCount found a listener.
 */
package kr.co.selderia.moontideskkj.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.TyphoonImageActivity;
import kr.co.selderia.moontideskkj.data.EqkReport;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class EqkReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnInteractionListener listener;
    private static final String TAG = EqkReportAdapter.class.getName();

    public EqkReportAdapter(Context context, int columnCount) {
        this.context = context;
    }

        @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppUtility.debug(TAG, "onCreateViewHolder : viewType :" + viewType);
        // Create a new view, which defines the UI of the list item
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.fragment_eqk_report_item, null);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new EqkReportViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one row layout, so every position uses view type 0.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        viewHolder.itemView.setTag(this);
        AppUtility.debug(TAG, "onBindViewHolder : " + position);
        if (getItemViewType(position) == 0) {
            ((EqkReportViewHolder) viewHolder).itemView.setTag(this);
            // The report is fetched again at bind time. If it is null now, the row keeps its
            // earlier content.
            EqkReport eqkReport = listener.prepareEqkReport();
            AppUtility.debug(TAG, "eqkReport : " + eqkReport);
            if (eqkReport != null) {
                bindEqkReport(viewHolder, eqkReport, position);
            }
        }
    }

    private void bindEqkReport(RecyclerView.ViewHolder viewHolder, EqkReport eqkReport, int position) {
        AppUtility.debug(TAG, "createEqkReport + " + eqkReport.toString());

        // Below, tmEqk is parsed with the pattern yyyyMMddHHmmss and shown in a Korean
        // year-month-day pattern with the time to the second.
        EqkReportViewHolder eqkReportViewHolder = (EqkReportViewHolder) viewHolder;

        // 발표 시각(tm_eqk)
        eqkReportViewHolder.tmEqkView.setText(AppUtility.formatDate(AppUtility.parseDate(eqkReport.getTmEqk(), "yyyyMMddHHmmss"), "yyyy년 M월 d일 HH:mm:ss"));
        // 지진 영상
        String imgUrl = eqkReport.getImg();
        // Glide loads the image from the report's URL and scales it to fit within the ImageView.
        RequestBuilder<Drawable> requestBuilder = Glide.with(this.context).load(imgUrl).fitCenter();
        requestBuilder.into(eqkReportViewHolder.imageView);
        // A new click listener is set on every bind and captures this report's URL, so a recycled
        // view always opens the image it currently shows.
        eqkReportViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TyphoonImageActivity.class);
                intent.putExtra("arg_image_url", imgUrl);
                intent.putExtra("arg_title", "지진정보");
                context.startActivity(intent);
            }
        });
        // 규모(mt)
        eqkReportViewHolder.mtView.setText(eqkReport.getMt());
        // 진앙지(loc)
        eqkReportViewHolder.locView.setText(eqkReport.getLoc() + "(" + eqkReport.getLat() + " N, " + eqkReport.getLon() + " E)");
        // 예상 깊이(dp)
        eqkReportViewHolder.dpView.setText(eqkReport.getDp());
        // The text is set before this check. "".equals(null) is false, so checking the empty
        // string first cannot throw. An empty or null depth hides the value, its label and its
        // wrapper together.
        if ("".equals(eqkReport.getDp()) || eqkReport.getDp() == null) {
            eqkReportViewHolder.dpView.setVisibility(View.GONE);
            eqkReportViewHolder.dpLabel.setVisibility(View.GONE);
            eqkReportViewHolder.dpWrap.setVisibility(View.GONE);
        } else {
            eqkReportViewHolder.dpView.setVisibility(View.VISIBLE);
            eqkReportViewHolder.dpLabel.setVisibility(View.VISIBLE);
            eqkReportViewHolder.dpWrap.setVisibility(View.VISIBLE);
        }

        // 국내 최대진도(inT)
        eqkReportViewHolder.inTView.setText(eqkReport.getInT());
        // Intensity uses the same rule: when it is empty or null, its value, label and wrapper are
        // all hidden.
        if ("".equals(eqkReport.getInT()) || eqkReport.getInT() == null) {
            eqkReportViewHolder.inTView.setVisibility(View.GONE);
            eqkReportViewHolder.inTLabel.setVisibility(View.GONE);
            eqkReportViewHolder.inTWrap.setVisibility(View.GONE);
        } else {
            eqkReportViewHolder.inTView.setVisibility(View.VISIBLE);
            eqkReportViewHolder.inTLabel.setVisibility(View.VISIBLE);
            eqkReportViewHolder.inTWrap.setVisibility(View.VISIBLE);
        }

        // 참고사항(rem)
        eqkReportViewHolder.remView.setText(eqkReport.getRem());
        // Remarks follow the same show-or-hide rule as depth and intensity.
        if ("".equals(eqkReport.getRem()) || eqkReport.getRem() == null) {
            eqkReportViewHolder.remView.setVisibility(View.GONE);
            eqkReportViewHolder.remLabel.setVisibility(View.GONE);
            eqkReportViewHolder.remWrap.setVisibility(View.GONE);
        } else {
            eqkReportViewHolder.remView.setVisibility(View.VISIBLE);
            eqkReportViewHolder.remLabel.setVisibility(View.VISIBLE);
            eqkReportViewHolder.remWrap.setVisibility(View.VISIBLE);
        }

        // 효과(cor)
        eqkReportViewHolder.corView.setText(eqkReport.getCor());
        // Effects follow the same rule, which completes the four optional groups.
        if ("".equals(eqkReport.getCor()) || eqkReport.getCor() == null) {
            eqkReportViewHolder.corView.setVisibility(View.GONE);
            eqkReportViewHolder.corLabel.setVisibility(View.GONE);
            eqkReportViewHolder.corWrap.setVisibility(View.GONE);
        } else {
            eqkReportViewHolder.corView.setVisibility(View.VISIBLE);
            eqkReportViewHolder.corLabel.setVisibility(View.VISIBLE);
            eqkReportViewHolder.corWrap.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (listener==null) {
            AppUtility.debug(TAG, "getItemCount : count : 0, mListener" + listener);
            return 0;
        }
        // The count is at most 1 and depends only on whether a report exists right now.
        int count = listener.prepareEqkReport() != null ? 1 : 0;
        return count;
    }

    /**
     * Label views for time, magnitude and location are looked up as locals. Only the four optional
     * fields keep label and wrapper references, so bindEqkReport can hide them.
     */
    public static class EqkReportViewHolder extends RecyclerView.ViewHolder {
        private TextView tmEqkView;
        private View tmEqkWrap;
        private ImageView imageView;
        private TextView mtView;
        private TextView locView;
        private TextView dpView;
        private TextView inTView;
        private TextView remView;
        private TextView corView;
        private View mtWrap;
        private View locWrap;
        private View dpWrap;
        private View inTWrap;
        private View remWrap;
        private View corWrap;
        private TextView dpLabel;
        private TextView inTLabel;
        private TextView remLabel;
        private TextView corLabel;

        public EqkReportViewHolder(View itemView) {
            super(itemView);
            tmEqkView = itemView.findViewById(R.id.eqk_tm_eqk);
            tmEqkWrap = itemView.findViewById(R.id.eqk_tm_eqk_wrap);
            TextView tmEqkLabel = itemView.findViewById(R.id.eqk_tm_eqk_label);
            imageView = itemView.findViewById(R.id.eqk_img);
            mtView = itemView.findViewById(R.id.eqk_mt);
            mtWrap = itemView.findViewById(R.id.eqk_mt_wrap);
            TextView mtLabel = itemView.findViewById(R.id.eqk_mt_label);
            locView = itemView.findViewById(R.id.eqk_loc);
            locWrap = itemView.findViewById(R.id.eqk_loc_wrap);
            TextView locLabel = itemView.findViewById(R.id.eqk_loc_label);
            dpView = itemView.findViewById(R.id.eqk_dp);
            dpWrap = itemView.findViewById(R.id.eqk_dp_wrap);
            dpLabel = itemView.findViewById(R.id.eqk_dp_label);
            inTView = itemView.findViewById(R.id.eqk_in_t);
            inTWrap = itemView.findViewById(R.id.eqk_in_t_wrap);
            inTLabel = itemView.findViewById(R.id.eqk_in_t_label);
            remView = itemView.findViewById(R.id.eqk_rem);
            remWrap = itemView.findViewById(R.id.eqk_rem_wrap);
            remLabel = itemView.findViewById(R.id.eqk_rem_label);
            corView = itemView.findViewById(R.id.eqk_cor);
            corWrap = itemView.findViewById(R.id.eqk_cor_wrap);
            corLabel = itemView.findViewById(R.id.eqk_cor_label);
            // Makes the image clickable so the listener set in bindEqkReport receives taps.
            imageView.setClickable(true);
        }
    }

    public interface OnInteractionListener {
        EqkReport prepareEqkReport();
    }

    /**
     * Does not notify the adapter, so the count changes only when the list is laid out or notified
     * again.
     */
    public void setOnInteractionListener(OnInteractionListener listener) {
        this.listener = listener;
    }
}
