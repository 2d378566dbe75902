/*
 * Shows the nationwide forecast page in a WebView with built-in zoom controls, loading each page
 * through an AQuery fetch rather than WebView navigation. loadPage stores currentUrl, downloads
 * the HTML and rewrites its viewport settings so zooming is allowed. It also removes the hd and ft
 * elements, then loads the text with baseUrl as base. Links under baseUrl go back through loadPage
 * and all other links are dropped. Unlike the marine forecast pages, an error message is shown
 * without any added script or style.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.data.TideForecastDataProvider;

public class WebWeatherNationFctFragment extends WebWeatherFragment {
    private WebView webView12;
    protected AQuery ajaxClient;

    private String currentUrl = null;
    /**
     * Directory of the forecast pages; it is both the load base and the prefix for followed links.
     */
    private String baseUrl = TideForecastDataProvider.kmaDomain + "/m/nation/";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancels pending fetches on the AQuery instance that onViewCreated creates.
        ajaxClient.ajaxCancel();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed before loadPage below, which fetches through it.
        ajaxClient = new AQuery(getActivity());
        webView12 = (WebView) view.findViewById(R.id.webWeatherView);

        if (webView12 == null) return;

        // Turns on the WebView's own zoom controls, alongside the viewport rewriting in loadPage.
        webView12.getSettings().setBuiltInZoomControls(true);
        loadPage(baseUrl + "today.jsp");

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

        webView12.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, String url) {
                // No script runs here; visibility changes go to the main looper 1 ms later, where
                // 0 is View.VISIBLE.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        view.setVisibility(0);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }, 1);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true without loading blocks every link outside baseUrl.
                if (!url.startsWith(baseUrl)) {
                    return true;
                }

                // Relative query links are resolved against the page currently shown
                if (url.startsWith(baseUrl + "?")) {
                    // Example: currentUrl baseUrl + "today.jsp?r=1" and link baseUrl + "?r=2" give
                    // baseUrl + "today.jsp?r=2"; if currentUrl has no query, it replaces baseUrl
                    // whole.
                    if (currentUrl.indexOf("?") > -1) {
                        url = url.replace(baseUrl, currentUrl.substring(0, currentUrl.indexOf("?")));
                    } else {
                        url = url.replace(baseUrl, currentUrl);
                    }
                }

                // Loaded through loadPage so the linked page is rewritten too; true stops the
                // WebView from also loading it.
                loadPage(url);

                return true;
            }
        });
    }

    @Override
    public void refresh() {
        // Nothing to reload before the first request sets currentUrl.
        if (currentUrl != null) loadPage(currentUrl);
    }

    private void loadPage(String url) {
        View view = getView();
        if (view == null) return;

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        // Stored before the fetch, so refresh and link resolution use the newest request even if
        // it fails.
        currentUrl = new String(url);

        ajaxClient.ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String result, AjaxStatus ajaxResponse) {
                if (result == null) result = "";

                // Null and the text "null" count as failure and show a fixed Korean error message
                // with no extra markup.
                if (result.equals("") || result.equals("null")) {
                    result = "데이터 조회 중 오류가 발생하였습니다.";
                } else {
                    // Text edits in the HTML itself. Any viewport written with maximum-scale=1.0
                    // or user-scalable=0 allows zoom before any script runs.
                    result = result.replace("maximum-scale=1.0", "maximum-scale=6.0").replace("user-scalable=0", "user-scalable=1");

                    // Script appended at the end resets any viewport meta tag to zoom from 1x to
                    // 6x and removes the hd and ft elements.
                    result += "<script type=\"text/javascript\">" +
                            "var metaTag = document.getElementsByTagName('meta'); " +
                            "for (var i=0; i < metaTag.length; i++) {" +
                            "   if (metaTag[i].getAttribute('name') == 'viewport') {" +
                            " metaTag[i].content = 'initial-scale=1.0, maximum-scale=6.0, minimum-scale=1.0, user-scalable=1,width=device-width';" +
                            " }" +
                            " } " +
                            "document.getElementById('hd').remove();" +
                            "document.getElementById('ft').remove();" +
                            "</script>";

                    // Hides the same elements by CSS whether or not the script removes them.
                    result += "<style>" +
                            "#hd { display:none !important; }" +
                            " #ft { display:none !important; }" +
                            "</style>";
                }

                // Loaded with baseUrl as base, so relative resources and links resolve against the
                // remote directory.
                webView12.loadDataWithBaseURL(baseUrl, result, "text/html", "utf-8", null);
            }
        });
    }
}
