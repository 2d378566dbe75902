/*
 * Shows one help entry in a web view. The host activity implements HelpContentFragmentListener and
 * supplies the entry. Its title goes to the action bar, and its "content_url" is loaded once the
 * view exists. Page start and finish toggle a progress overlay, and pause, resume, destroy and
 * activity results are forwarded to the web view. Links with the "intent:" scheme are handled
 * outside the web view: the embedded URI is opened, or the app store page for the named package
 * when nothing can open it.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import im.delight.android.webview.AdvancedWebView;

import kr.co.selderia.moontideskkj.HelpActivity;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class HelpContentFragment extends Fragment implements View.OnClickListener, AdvancedWebView.Listener {
	static String logTag = "HelpContentFragment";

	private HelpActivity.HelpItem helpItem;
	private AdvancedWebView webView;

	/**
	 * Returns false when no view was created. Otherwise it returns the opposite of the web view's
	 * own onBackPressed result, so the caller gets true exactly where that call returns false.
	 */
	public boolean goBack() {
		if (webView == null) {
			return false;
		}

		return !webView.onBackPressed();
	}

	HelpContentFragmentListener listener = null;

	public static interface HelpContentFragmentListener {
		void onFragmentAttached(HelpContentFragment fragment);

		void onFragmentDetached(HelpContentFragment fragment);

		HelpActivity.HelpItem getData();

		void setActionBarTitle(String title);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every result, whatever its request code, is passed on to the web view.
		webView.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Throws ClassCastException if the host does not implement the listener.
		listener = (HelpContentFragmentListener) context;
		listener.onFragmentAttached(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_help_content, null);
		webView = (AdvancedWebView) view.findViewById(R.id.webView);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		listener.onFragmentDetached(this);
		listener = null;
	}

	@Override
	public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
	}

	@Override
	public void onExternalPageRequest(String url) {
	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
	}

	@Override
	public void onPageFinished(String url) {
		// getView() is null outside the view's lifetime, so the overlay is changed only while the
		// view exists.
		if (getView() != null) {
			getView().findViewById(R.id.progressBarWrapper).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon) {
		if (getView() != null) {
			getView().findViewById(R.id.progressBarWrapper).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		// The web view is paused before the fragment, and onResume resumes it after the fragment.
		if (webView != null) {
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (webView != null) {
			// Released together with the view, since onCreateView makes a new web view each time.
			webView.destroy();
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Without a host there is no entry, so nothing is loaded and the page stays empty.
		if (listener == null) {
			// no data provided
			return;
		}

		// Any exception during setup, such as a null entry, is logged and leaves the page
		// unloaded.
		try {
			this.helpItem = listener.getData();
			listener.setActionBarTitle(helpItem.getTitle());

			String url = helpItem.getContent().getString("content_url");

			webView.setListener(getActivity(), this);
			webView.setWebViewClient(new WebViewClient() {
				public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
				public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
				public static final String INTENT_PROTOCOL_START = "intent:";
				public static final String INTENT_PROTOCOL_END = ";end";

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					AppUtility.debug(logTag, "share url : " + url);

					if (url.startsWith(INTENT_PROTOCOL_START)) {
						final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
						final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);

						// When there is no "#Intent;" marker, returning false lets the web view
						// load the URL itself.
						if (customUrlEndIndex < 0) {
							return false;
						} else {
							final String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
							try {
								getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
							} catch (ActivityNotFoundException e) {
								// The package segment runs to the first ";end", or to the end of
								// the URL when there is none.
								final int packageStartIndex = customUrlEndIndex + INTENT_PROTOCOL_INTENT.length();
								final int packageEndIndex = url.indexOf(INTENT_PROTOCOL_END);

								final String packageName = url.substring(packageStartIndex,
										(packageEndIndex < 0) ? url.length() : packageEndIndex);

								final String packageTagPrefix = "package=";
								// Takes the "package=" entry in the segment between
								// "#Intent;" and ";end", or the end of the URL.
								final int packageTagIndex = packageName.indexOf(packageTagPrefix);
								// When no package is named, returning true marks the URL as
								// handled even though nothing was opened.
								if (packageTagIndex < 0) {
									return true;
								}
								String marketPackageName = packageName.substring(packageTagIndex + packageTagPrefix.length());
								// Cuts at the next ';' so any later intent fields are dropped.
								final int packageTagEnd = marketPackageName.indexOf(';');
								if (packageTagEnd >= 0) {
									marketPackageName = marketPackageName.substring(0, packageTagEnd);
								}
								AppUtility.debug(logTag, "marketPackageName : " + marketPackageName);

								try {
									getContext().startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse(GOOGLE_PLAY_STORE_PREFIX + marketPackageName)));
								} catch (ActivityNotFoundException marketException) {
									// If the store page cannot be opened either, the error is only
									// logged.
									AppUtility.error(logTag, marketException.getMessage(), marketException);
								}
							}
							// Both the direct open and the store fallback consume the URL, so the
							// web view does not load it.
							return true;
						}
					} else {
						// URLs with other schemes load inside the web view.
						return false;
					}
				}
			});


			webView.loadUrl(url);
		} catch (Exception e) {
			AppUtility.error(logTag, e.getMessage(), e);
		}
	}
}
