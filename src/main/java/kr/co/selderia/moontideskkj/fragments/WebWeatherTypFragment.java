/*
 * Shows typhoon risk pages fetched from the kmaDomain site, reworked for in-app zooming, plus a
 * full-screen dialog for typhoon images. loadPage fetches a URL with AQuery, edits the returned
 * HTML and loads it into webView19 with baseUrl as its base, recording the URL in currentUrl. The
 * WebViewClient set in onViewCreated catches every link: image links open
 * ImageWebViewDialogFragment, other links under baseUrl go back through loadPage, and the rest are
 * dropped. refresh reloads currentUrl, and onDestroy cancels pending requests.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.TideForecastDataProvider;

public class WebWeatherTypFragment extends WebWeatherFragment {
    private WebView webView19;
    /**
     * Argument key under which newInstance stores the image URL for the dialog.
     */
    public static final String ARG_URL = "arg_url";

    /**
     * Created in onViewCreated before the WebView check, so onDestroy has a client to cancel
     * through.
     */
    protected AQuery ajaxClient;
    /**
     * Last URL handed to loadPage, used by refresh and to resolve query-only links; null until the
     * first loadPage.
     */
    private String currentUrl = null;
    /**
     * Also the base given to loadDataWithBaseURL, so relative links in fetched pages come back as
     * absolute URLs under this folder.
     */
    private String baseUrl = TideForecastDataProvider.kmaDomain + "/m/risk/";

    /**
     * Holds the most recently shown image dialog.
     */
    private static ImageWebViewDialogFragment imageDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {

        // Stops pending fetches started by loadPage before the fragment is torn down.
        ajaxClient.ajaxCancel();
        super.onDestroy();
    }
    /**
     * Unlike the sibling fragments, this neither calls super.onViewCreated nor uses
     * setupWebViewClient; it installs its own client and fetches the first page, risk_01.jsp under
     * baseUrl.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ajaxClient = new AQuery(getActivity());

        webView19 = (WebView)view.findViewById(R.id.webWeatherView);
        if(webView19 == null) return;
        // Built-in zoom works together with the viewport edits in loadPage that lift the page's
        // scaling limits.
        webView19.getSettings().setBuiltInZoomControls(true);
        loadPage(baseUrl + "risk_01.jsp");

        ProgressBar progressBar = view.findViewById(R.id.progress);

        webView19.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                final WebView webView = view;
                // A 1 ms delay posts the swap to a later turn of the main thread's queue instead
                // of doing it inside the callback.
                final int duration = 1; // 로딩 화면이 유지되는 시간을 나타냅니다.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        // Reveals the page and hides the spinner that loadPage showed.
                        webView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, duration);


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true for every URL means the WebView itself never navigates; only
                // links under baseUrl or the typhoon image folder do anything, and all others are
                // ignored.
                if (url.startsWith(baseUrl) || url.startsWith(TideForecastDataProvider.kmaDomain + "/repositary/image/typ/img/")){

                    // Image links open in a dialog rather than replacing the page.
                    if (url.startsWith(TideForecastDataProvider.kmaDomain + "/repositary/image/typ/img/")) {
                        imageDialog = ImageWebViewDialogFragment.newInstance(url);
                        imageDialog.show(getFragmentManager(), "typhoon_image");
                        return true;
                    }

                    String dstUrl = url;

                    // relative query links are resolved against the current page without its query
                    if(dstUrl.startsWith(baseUrl + "?")) {
                        // Example: with currentUrl baseUrl+"risk_01.jsp?x=1", a link
                        // baseUrl+"?x=2" becomes baseUrl+"risk_01.jsp?x=2"; with currentUrl
                        // baseUrl+"risk_01.jsp" and no query, the whole currentUrl is put in,
                        // giving the same result.
                        if(currentUrl.indexOf("?") > -1) dstUrl = url.replace(baseUrl, currentUrl.substring(0, currentUrl.indexOf("?")));
                        else dstUrl = dstUrl.replace(baseUrl, currentUrl);
                    }

                    loadPage(dstUrl);

                }

                return true;
            }

        });
    }

    /**
     * Shows the spinner, records url as currentUrl, then fetches it as text; the callback puts
     * either the edited page or an error message into webView19. Does nothing if the fragment has
     * no view.
     */
    private void loadPage(String url) {

        View view = getView();
        if(view == null) return;

        ProgressBar progressBar = view.findViewById(R.id.progress);

        progressBar.setVisibility(View.VISIBLE);

        // Set before the fetch, so refresh and link resolution use this URL even while the request
        // is pending or after it fails.
        currentUrl = new String(url);

        ajaxClient.ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String s, String str, AjaxStatus ajaxStatus) {
                // A null body, an empty one or the literal text "null" all count as failure and
                // show a fixed Korean error message in place of the page.
                if(str == null) str = "";
                String result = "";
                if(str.equals("") || str.equals("null")) result = "데이터 조회 중 오류가 발생하였습니다.";
                else {
                    result = str;
                    // Raises the viewport's maximum scale and turns user scaling on so pinch zoom
                    // works; the appended script rewrites viewport meta tags the same way and
                    // removes the hd and ft elements, which the style also hides.
                    result = result.replace("maximum-scale=1.0", "maximum-scale=6.0");
                    result = result.replace("user-scalable=0", "user-scalable=1");
                    result += "<script type=\"text/javascript\">var metaTag = document.getElementsByTagName('meta'); for (var i=0; i < metaTag.length; i++) {   if (metaTag[i].getAttribute('name') == 'viewport') { metaTag[i].content = 'initial-scale=1.0, maximum-scale=6.0, minimum-scale=1.0, user-scalable=1,width=device-width'; } } document.getElementById('hd').remove();document.getElementById('ft').remove();</script>";
                    result += "<style>#hd { display:none !important; } #ft { display:none !important; }</style>";
                }

                // Using baseUrl as base lets relative links and resources resolve against the
                // remote folder, which is why shouldOverrideUrlLoading sees absolute URLs under
                // baseUrl.
                webView19.loadDataWithBaseURL(baseUrl, result, "text/html", "utf-8", null);
            }
        });
    }


    /**
     * Full-screen dialog that shows one image URL inside a zoomable WebView page with a close
     * button.
     */
    public static class ImageWebViewDialogFragment extends DialogFragment {
        private String imageUrl;

        static ImageWebViewDialogFragment newInstance(String url) {
            ImageWebViewDialogFragment f = new ImageWebViewDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Normal style with the platform's full Theme; onCreateDialog then drops the title
            // bar.
            setStyle(STYLE_NORMAL, android.R.style.Theme);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            String url = "";
            // Prefers a URL in the saved state, falling back to the arguments; with no arguments
            // the URL is empty.
            if (savedInstanceState == null) {
                if (getArguments() == null) url = "";
                else {
                    Bundle args = getArguments();
                    url = args.getString(ARG_URL);
                }
            } else {
                url = savedInstanceState.getString(ARG_URL, getArguments() == null ? "" : getArguments().getString(ARG_URL));
            }
            imageUrl = url;

            View v = inflater.inflate(R.layout.image_web_view_fragment, null);

            WebView webView = (WebView) v.findViewById(R.id.webWeatherView);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            // Page alerts are shown as a native dialog and confirmed at once, so the page does not
            // wait on them.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage(message).setCancelable(true).show();
                    result.confirm();
                    return true;
                }
            });
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setBuiltInZoomControls(true);

            webView.getSettings().setLoadWithOverviewMode(true);
            // Display zoom controls are only set on API 11 and up.
            if (Build.VERSION.SDK_INT >= 11) {
                webView.getSettings().setDisplayZoomControls(true);
            }
            // Wraps the image in a minimal page whose viewport allows scales from 0.5 to 10.
            String data = "<html><head><meta name=\"viewport\" content=\"maximum-scale=10.0; minimum-scale=0.5; user-scalable=1; width=device-width;\"/></head><body><img src='" + imageUrl + "'/></body></html>";

            webView.loadData(data, "text/html", "UTF-8");

            ImageView btnClose = v.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Any exception from dismiss is swallowed, so the click handler does not
                        // throw.
                        ImageWebViewDialogFragment.this.dismiss();
                    } catch (Exception e) {
                    }
                }
            });

            return v;
        }

    }


    /**
     * Reloads the last requested page through loadPage, and does nothing before the first load;
     * the base refresh is not called.
     */
    @Override
    public void refresh() {
        if(currentUrl != null) loadPage(currentUrl);
    }
}
