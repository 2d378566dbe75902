/*
 * Shows a remote marine observation page in a WebView, with each page fetched as HTML through
 * AQuery and rewritten before display. loadPage stores the URL in currentUrl, downloads it,
 * appends a script and style that allow zoom and remove the hd and ft elements, and loads the text
 * with baseUrl as its base. The client routes links under baseUrl back into loadPage and swallows
 * every other link; refresh repeats the last request.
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

public class WebWeatherMarineObsFragment extends WebWeatherFragment {
    private WebView webView10;
    protected AQuery ajaxClient;

    private String currentUrl = null;
    /**
     * Base for loaded content and the prefix that decides which links are followed.
     */
    private String baseUrl = TideForecastDataProvider.kmaDomain + "/m/marine/";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Cancels fetches still pending on the AQuery instance created in onViewCreated.
        ajaxClient.ajaxCancel();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before loadPage runs below, since loadPage fetches through it.
        ajaxClient = new AQuery(getActivity());
        webView10 = (WebView) view.findViewById(R.id.webWeatherView);

        if (webView10 == null) return;

        loadPage(baseUrl + "marine_01.jsp");

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);

        webView10.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(final WebView view, String url) {
                // Runs the header and footer removal once more after the WebView reports the page
                // finished.
                view.loadUrl("javascript:document.getElementById('hd').remove();" +
                        "document.getElementById('ft').remove();");

                // Shows the web view and hides the progress bar on the main looper 1 ms later;
                // visibility 0 equals View.VISIBLE.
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
                // Links outside the directory are consumed and never loaded.
                if (!url.startsWith(baseUrl)) {
                    return true;
                }

                // Relative query links are resolved against the page currently shown
                if (url.startsWith(baseUrl + "?")) {
                    // Example: currentUrl baseUrl + "marine_01.jsp?x=1" and link baseUrl + "?y=2"
                    // give baseUrl + "marine_01.jsp?y=2"; without a query in currentUrl, the whole
                    // currentUrl replaces baseUrl.
                    if (currentUrl.indexOf("?") > -1) {
                        url = url.replace(baseUrl, currentUrl.substring(0, currentUrl.indexOf("?")));
                    } else {
                        url = url.replace(baseUrl, currentUrl);
                    }
                }

                // Routed through loadPage so the page is rewritten like the first one; returning
                // true keeps the WebView from loading it directly.
                loadPage(url);

                return true;
            }
        });
    }

    @Override
    public void refresh() {
        // currentUrl stays null until the first loadPage, so nothing reloads before that.
        if (currentUrl != null) loadPage(currentUrl);
    }

    private void loadPage(String url) {
        View view = getView();
        if (view == null) return;

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);

        // Set before the fetch, so a failed request still becomes the page refresh and relative
        // links refer to.
        currentUrl = new String(url);

        ajaxClient.ajax(url, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String result, AjaxStatus ajaxResponse) {
                // Null and the literal text "null" are both treated as a failed fetch and replaced
                // by a fixed Korean error message.
                if (result == null) result = "";

                if (result.equals("") || result.equals("null")) {
                    result = "데이터 조회 중 오류가 발생하였습니다.";
                }

                // Appended script resets the viewport meta tag to allow zoom from 1x to 6x and
                // removes the hd and ft elements.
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

                // CSS fallback that hides hd and ft independently of the script.
                result += "<style>" +
                        "#hd { display:none !important; }" +
                        " #ft { display:none !important; }" +
                        "</style>";

                // Base URL baseUrl makes relative resources and links in the fetched text resolve
                // against the remote directory.
                webView10.loadDataWithBaseURL(baseUrl, result, "text/html", "utf-8", null);
            }
        });
    }
}
