/*
 * Renders one jellyfish report supplied by the host activity, which must implement
 * JellyfishContentFragmentListener and is registered on attach and unregistered on detach.
 * onCreateView only inflates the layout and looks up the target views. onViewCreated, which runs
 * after it, reads the item's content by string keys and fills in the title, up to five species
 * rows, optional measure and prospect text, three image strips and a list of captioned images.
 * Each image file name is appended to imageBaseUrl and loaded with Glide, and each image view gets
 * a PhotoViewAttacher kept in attachers. Any exception while filling is logged, which leaves the
 * view partly filled.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import kr.co.selderia.moontideskkj.JellyfishActivity;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.AppUtility;

import org.apache.commons.lang3.StringEscapeUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class JellyfishContentFragment extends Fragment implements View.OnClickListener {
    /**
     * Tag passed to AppUtility.error when filling the view fails.
     */
    static String logTag = JellyfishContentFragment.class.getSimpleName();
    /**
     * Prefix for every image file name read from the content; the names are appended to it with no
     * separator added.
     */
    public static String imageBaseUrl = "http://download.nifs.go.kr/portal/ofiris/ME/jemo/";

    public interface JellyfishContentFragmentListener {
        void onFragmentAttached(JellyfishContentFragment fragment);
        void onFragmentDetached(JellyfishContentFragment fragment);
        JellyfishActivity.JellyfishItem getData();
    }
    /**
     * Non-null only between onAttach and onDetach; onViewCreated does nothing without it.
     */
    JellyfishContentFragmentListener listener = null;

    // views
    private ImageView newsPicView;
    private TextView titleView;
    private LinearLayout spotWrapper;
    private LinearLayout measureLabelWrapper;
    private TextView measureContent;
    private LinearLayout prospectLabelWrapper;
    private TextView prospectContent;

    private LinearLayout imgLabelWrapper;
    private LinearLayout imgWrapper;

    private LinearLayout nomNamWrapper;
    private LinearLayout quiNamWrapper;
    private LinearLayout etcNamWrapper;

    // fields
    private JellyfishActivity.JellyfishItem item;
    private List<PhotoViewAttacher> attachers;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement the listener interface.
        listener = (JellyfishContentFragmentListener) context;
        listener.onFragmentAttached(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root is not measured against container at
        // this point.
        View root = inflater.inflate(R.layout.fragment_jellyfish_content, null);
        newsPicView = (ImageView) root.findViewById(R.id.news_pic_nam);

        titleView = (TextView) root.findViewById(R.id.title);
        spotWrapper = (LinearLayout) root.findViewById(R.id.spot_wrapper);
        measureLabelWrapper = (LinearLayout) root.findViewById(R.id.measure_content_label_wrapper);
        measureContent = (TextView) root.findViewById(R.id.measure_content);
        prospectLabelWrapper = (LinearLayout) root.findViewById(R.id.prospect_content_label_wrapper);
        prospectContent = (TextView) root.findViewById(R.id.prospect_content);

        LinearLayout nomNamLabelWrapper = (LinearLayout) root.findViewById(R.id.news_nom_nam_label_wrapper);
        nomNamWrapper = (LinearLayout) root.findViewById(R.id.news_nom_nam_wrapper);
        LinearLayout quiNamLabelWrapper = (LinearLayout) root.findViewById(R.id.news_qui_nam_label_wrapper);
        quiNamWrapper = (LinearLayout) root.findViewById(R.id.news_qui_nam_wrapper);
        LinearLayout etcNamLabelWrapper = (LinearLayout) root.findViewById(R.id.news_etc_nam_label_wrapper);
        etcNamWrapper = (LinearLayout) root.findViewById(R.id.news_etc_nam_wrapper);

        imgLabelWrapper = (LinearLayout) root.findViewById(R.id.news_img_label_wrapper);
        imgWrapper = (LinearLayout) root.findViewById(R.id.news_img_wrapper);
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener.onFragmentDetached(this);
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without a host there is no item to show, so the views stay as inflated.
        if(listener == null)    return;

        try {
            // Gets one PhotoViewAttacher per image view added below and is rebuilt on every view creation.
            attachers = new ArrayList<>();
            item = listener.getData();
            titleView.setText(item.getTitle());

            String pic = item.getContent().getString("news_pic_nam");
            // An empty name means no picture, but newsPicView still gets a PhotoViewAttacher entry.
            if(!pic.equals("")) {
                Glide.with(this).load(imageBaseUrl + pic).into(newsPicView);
            }
            attachers.add(new PhotoViewAttacher(newsPicView));

            String jelName, jelDesc, jelRatio, jelWaterTemp;
            // Species slots use the fixed keys jel_1 through jel_5, each with _desc, _ratio and
            // _wtr companions read alongside the name.
            for(int i=1;i<=5;++i) {
                jelName = item.getContent().getString("jel_" + i);
                jelDesc = item.getContent().getString("jel_" + i + "_desc");
                // Descriptions are trimmed, then HTML entities are unescaped, so "&amp;" in the
                // content is shown as "&".
                jelDesc = StringEscapeUtils.unescapeHtml4(jelDesc.trim());
                jelRatio = item.getContent().getString("jel_" + i + "_ratio").trim();
                jelWaterTemp = item.getContent().getString("jel_" + i + "_wtr").trim();

                // A slot is skipped when its name is empty or exactly "-". Each kept slot adds one
                // row to spotWrapper, in slot order.
                if(!jelName.equals("") && !jelName.equals("-")) {
                    // item
                    LinearLayout box = (LinearLayout) getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_jellyfish_content_tablerow, null);
                    TextView jellyfishName = (TextView) box.findViewById(R.id.jellyfish_name);
                    TextView jellyfishDesc = (TextView) box.findViewById(R.id.jellyfish_desc);
                    TextView jellyfishRatio = (TextView) box.findViewById(R.id.jellyfish_ratio);

                    jellyfishName.setText(jelName);
                    jellyfishDesc.setText(jelDesc);
                    jellyfishRatio.setText(jelRatio);

                    box.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    spotWrapper.addView(box);
                }
            }

            // The measure text is trimmed both for the test and for display, so whitespace-only
            // text hides the label and the body together.
            if(item.getContent().getString("measure").trim().equals("")) {
                measureLabelWrapper.setVisibility(View.GONE);
                measureContent.setVisibility(View.GONE);
            }
            else {
                measureContent.setText(item.getContent().getString("measure").trim());
                measureLabelWrapper.setVisibility(View.VISIBLE);
                measureContent.setVisibility(View.VISIBLE);
            }

            // Prospect is tested and shown without trimming, so whitespace-only text still shows
            // the section.
            if(item.getContent().getString("prospect").equals("")) {
                prospectLabelWrapper.setVisibility(View.GONE);
                prospectContent.setVisibility(View.GONE);
            }
            else {
                prospectContent.setText(item.getContent().getString("prospect"));
                prospectLabelWrapper.setVisibility(View.VISIBLE);
                prospectContent.setVisibility(View.VISIBLE);
            }

            // The value is a list of file names separated by '!'. Empty pieces, such as the one
            // before a leading '!' or between doubled separators, are skipped, so "a.jpg!!b.jpg"
            // gives two image views.
            for(String img : item.getContent().getString("news_nom_nam").split("!")) {
                if(img.equals(""))
                    continue;

                ImageView imgView = new ImageView(getContext());
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The same small margin is set on all four sides of each image.
                lp.setMargins(
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small),
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small),
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small),
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small));
                imgView.setLayoutParams(lp);

                nomNamWrapper.addView(imgView);

                Glide.with(getContext()).load(imageBaseUrl + img).into(imgView);
                // Each added view gets its own attacher, kept in attachers alongside the others.
                attachers.add(new PhotoViewAttacher(imgView));
            }

            // Same handling as the strip above, for the news_qui_nam value into quiNamWrapper.
            for(String img : item.getContent().getString("news_qui_nam").split("!")) {
                if(img.equals(""))
                    continue;

                ImageView imgView = new ImageView(getContext());
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small),
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small),
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small),
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small));
                imgView.setLayoutParams(lp);

                quiNamWrapper.addView(imgView);

                Glide.with(getContext()).load(imageBaseUrl + img).into(imgView);
                attachers.add(new PhotoViewAttacher(imgView));
            }

            // Same handling again, for the news_etc_nam value into etcNamWrapper.
            for(String img : item.getContent().getString("news_etc_nam").split("!")) {
                if(img.equals(""))
                    continue;

                ImageView imgView = new ImageView(getContext());
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small),
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small),
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small),
                        (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small));
                imgView.setLayoutParams(lp);

                etcNamWrapper.addView(imgView);

                Glide.with(getContext()).load(imageBaseUrl + img).into(imgView);
                attachers.add(new PhotoViewAttacher(imgView));
            }

            // "news_img" holds image file and label pairs separated by '!'
            boolean hasImage = false;
            String[] imgDescList = item.getContent().getString("news_img").split("!");
            // Walks the pieces two at a time. For example, "a.jpg!First!b.jpg!Second" gives a.jpg
            // captioned First and b.jpg captioned Second. With an odd number of pieces, the last
            // image gets an empty caption.
            for(int i=0;i<imgDescList.length;i += 2) {
                String img, desc = "";

                img = imgDescList[i];
                if(i + 1 < imgDescList.length)
                    desc = imgDescList[i+1];

                // A blank file name ends the walk rather than skipping that pair, so no later
                // pairs are shown. An empty value splits into one empty piece and so shows no
                // images.
                if(img.trim().equals(""))
                    break;

                hasImage = true;
                View imageItem = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_jellyfish_content_image, null);
                ImageView itemImage = (ImageView) imageItem.findViewById(R.id.img);
                TextView desc1 = (TextView) imageItem.findViewById(R.id.img_label);

                Glide.with(getContext()).load(imageBaseUrl + img).into(itemImage);
                desc1.setText(desc);

                imageItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                imgWrapper.addView(imageItem);
                attachers.add(new PhotoViewAttacher(itemImage));
            }
            // The label and the wrapper are shown or hidden together, depending on whether at
            // least one captioned image was added.
            if(!hasImage) {
                imgLabelWrapper.setVisibility(View.GONE);
                imgWrapper.setVisibility(View.GONE);
            }
            else {
                imgLabelWrapper.setVisibility(View.VISIBLE);
                imgWrapper.setVisibility(View.VISIBLE);
            }

            // Asks for a new layout pass, since rows and images were added after the view was
            // first created.
            view.requestLayout();
        } catch(Exception ex) {
            // A failure here is only logged. Views filled before it keep their content, and the
            // rest stay as inflated.
            AppUtility.error(logTag, ex.getMessage(), ex);
        }
    }
}
