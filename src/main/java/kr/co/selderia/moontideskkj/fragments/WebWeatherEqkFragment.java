/*
 * Shows earthquake pages from the site under TideForecastDataProvider.kmaDomain by downloading
 * each page's HTML with AQuery, editing it, and loading it into the WebView under baseUrl.
 * fetchPage records currentUrl and starts the request, and its callback renders the result. The
 * WebViewClient intercepts every link: pages under baseUrl go back through fetchPage, earthquake
 * image links open a full-screen ImageWebViewDialogFragment, and anything else is ignored. refresh
 * repeats the last request, and onDestroy cancels pending requests.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.TideForecastDataProvider;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class WebWeatherEqkFragment extends WebWeatherFragment {
    public static final String TAG = "WebWeatherEqkFragment";
    protected AQuery ajaxClient;
    private WebView webView3;

    /**
     * Holds the last URL passed to fetchPage, query included. refresh uses it, and it is used to
     * resolve query-only links.
     */
    private String currentUrl = null;
    /**
     * Passed to loadDataWithBaseURL, so relative links in fetched pages resolve under it and reach
     * shouldOverrideUrlLoading with it as their prefix.
     */
    private String baseUrl = TideForecastDataProvider.kmaDomain + "/m/risk/";
    public static final String ARG_URL = "arg_url";
    private static ImageWebViewDialogFragment imageDialog = null;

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
        // Cancels pending AQuery requests before the fragment is torn down.
        ajaxClient.ajaxCancel();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base onViewCreated is not called, so the base WebView settings and alert handling
        // are not applied here. This fragment installs its own client and turns on only built-in
        // zoom.
        ajaxClient = new AQuery(getActivity());

        // 설정된 URL의 지진 정보를 불러옵니다.
        webView3 = (WebView) view.findViewById(R.id.webWeatherView);
        if (webView3 == null) {
            return;
        }
        webView3.getSettings().setBuiltInZoomControls(true);

        String url = baseUrl + "risk_03.jsp";
        // The request is asynchronous, so the client set below is in place before the callback
        // loads the page.
        fetchPage(url);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        webView3.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView pageView, String url) {
                // Posts the visibility change to run after this callback returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, 1); // 1000 = 1 second
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppUtility.debug(TAG, "url:" + url);
                if (url.startsWith(baseUrl) || url.startsWith(TideForecastDataProvider.kmaDomain + "/repositary/image/eqk/img/")) {
                    if (url.startsWith(TideForecastDataProvider.kmaDomain + "/repositary/image/eqk/img/")) {
                        imageDialog = ImageWebViewDialogFragment.newInstance(url);
                        imageDialog.show(getFragmentManager(), "eqk_image");
                    } else {
                        // A query-only link such as ?page=2 resolves to baseUrl + "?page=2", so
                        // that prefix is swapped for the current page's path. Example: currentUrl
                        // baseUrl + "risk_03.jsp?x=1" gives baseUrl + "risk_03.jsp?page=2", and
                        // currentUrl baseUrl + "risk_03.jsp" with no query gives the same.
                        if (url.startsWith(baseUrl + "?")) {
                            if (currentUrl.indexOf("?") > -1) {
                                url = url.replace(baseUrl, currentUrl.substring(0, currentUrl.indexOf("?")));
                            } else {
                                url = url.replace(baseUrl, currentUrl);
                            }
                        }
                        fetchPage(url);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Full-screen, title-less dialog that shows one image URL in a zoomable WebView. The URL comes
     * from the arguments on first creation and from saved state after recreation.
     */
    public static class ImageWebViewDialogFragment extends DialogFragment {
        private String imageUrl;

        static ImageWebViewDialogFragment newInstance(String url) {
            ImageWebViewDialogFragment dialog = new ImageWebViewDialogFragment();

            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            dialog.setArguments(args);

            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, android.R.style.Theme);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saved under the same key as the argument, so onCreateView reads it back from either
            // bundle.
            outState.putString(ARG_URL, imageUrl);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            String str_imageUrl;
            // With no saved state and no arguments the URL is empty, which produces an img with an
            // empty src.
            if (savedInstanceState == null) {
                if (getArguments() == null) {
                    str_imageUrl = "";
                } else {
                    str_imageUrl = getArguments().getString(ARG_URL);
                }
            } else {
                str_imageUrl = savedInstanceState.getString(ARG_URL);
            }
            imageUrl = str_imageUrl;

            // image_web_view_fragment.xml을 inflate한다
            View view = inflater.inflate(R.layout.image_web_view_fragment, null);
            WebView webView = (WebView) view.findViewById(R.id.webWeatherView);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(final WebView pageView, String url) {
                    pageView.setVisibility(View.VISIBLE);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    new AlertDialog.Builder(view.getContext()).setMessage(message).setCancelable(true).show();
                    result.confirm();
                    return true;
                }
            });

            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setBuiltInZoomControls(true);

            webView.getSettings().setLoadWithOverviewMode(true);
            if (Build.VERSION.SDK_INT >= 11) {
                webView.getSettings().setDisplayZoomControls(true);
            }

            // Wraps the image in a minimal page whose viewport allows pinch zoom from 0.5x to 10x.
            // The URL is inserted as is, inside single quotes.
            String html = "";
            html += "<html><head>";
            html += "<meta name=\"viewport\" content=\"maximum-scale=10.0; minimum-scale=0.5; user-scalable=1; width=device-width;\"/>";
            html += "</head>";
            html += "<body>";
            html += "<img src=\'" + imageUrl + "\'/>";
            html += "</body></html>";
            webView.loadData(html, "text/html", "UTF-8");

            ImageView dialogButton = (ImageView) view.findViewById(R.id.btn_close);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ImageWebViewDialogFragment.this.dismiss();
                    } catch (Exception e) {
                    }
                }
            });

            return view;
        }
    }

    /**
     * Does nothing if the view is gone. Otherwise it shows the progress bar and records url as
     * currentUrl before the request, so refresh repeats it even if it fails. The page is then
     * downloaded as a string, and the client's onPageFinished hides the progress bar once the
     * result is loaded.
     */
    private void fetchPage(String url) {
        final View view = getView();
        if (view == null) {
            return;
        }

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        currentUrl = new String(url);

        AjaxCallback<String> cb = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String html, AjaxStatus ctx) {
                // A missing, empty or literal "null" body is replaced by a Korean error message,
                // which is shown as the page.
                if (html == null) {
                    html = "";
                }
                if (html.equals("") || html.equals("null")) {
                    html = "데이터 조회 중 오류가 발생하였습니다.";
                } else {
                    // Raises the page's zoom limit from 1x to 6x, re-enables user scaling and
                    // hides the ul.fct list. The appended script rewrites the viewport meta again
                    // and removes #hd and #ft, and the appended style also hides those two.
                    html = html.replace("maximum-scale=1.0", "maximum-scale=6.0").replace("user-scalable=0", "user-scalable=1").replace("<ul class=\"fct\">", "<ul class=\"fct\" style=\"display:none\">");
                    html = html + "<script type=\"text/javascript\">var metaTag = document.getElementsByTagName('meta'); for (var i=0; i < metaTag.length; i++) {   if (metaTag[i].getAttribute('name') == 'viewport') { metaTag[i].content = 'initial-scale=1.0, maximum-scale=6.0, minimum-scale=1.0, user-scalable=1,width=device-width'; } } document.getElementById('hd').remove();document.getElementById('ft').remove();</script>";
                    html = html + "<style>#hd { display:none !important; } #ft { display:none !important; }</style>";
                }
                // The page is loaded under baseUrl, not the fetched url, so relative links resolve
                // against baseUrl. This is why query-only links need the rewrite in
                // shouldOverrideUrlLoading.
                webView3.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
            }
        };
        ajaxClient.ajax(url, String.class, cb);
    }

    @Override
    public void refresh() {
        // Does nothing until fetchPage has run at least once.
        if (currentUrl != null) {
            fetchPage(currentUrl);
        }
    }
}
