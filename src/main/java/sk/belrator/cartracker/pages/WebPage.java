/*
 * Shows a web page inside the app. Once the layout inflates, it sets the WebView's initial scale
 * to 100 and starts loading a fixed address. It keeps link navigation in the view, routes
 * downloads to WebDownloadListener and enables JavaScript.
 */
package sk.belrator.cartracker.pages;

import android.webkit.WebView;

import sk.belrator.cartracker.R;
import sk.belrator.cartracker.activities.MainActivity;

public final class WebPage extends BasePage {

	public WebPage(String title, MainActivity activity) {
		super(title, activity);
		pageId = 6;
	}

	@Override
	public final void createView() {

		if (inflateView(R.layout.page_web)) {

			WebView webview = (WebView) view.findViewById(R.id.webView);
			webview.setInitialScale(100);
			webview.loadUrl("http://fleet-portal.example/mobile");
			webview.setWebViewClient(new WebViewUrlClient(this));
			webview.setDownloadListener(new WebDownloadListener(this));
			webview.getSettings().setJavaScriptEnabled(true);
		}
	}
}
