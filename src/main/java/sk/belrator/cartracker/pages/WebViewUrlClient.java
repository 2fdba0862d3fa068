/*
 * Keeps navigation inside the page's WebView: each URL the view asks about is loaded into the same
 * view, and returning true stops the default handling.
 */
package sk.belrator.cartracker.pages;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewUrlClient extends WebViewClient {

	final WebPage page;

	WebViewUrlClient(WebPage page) {
		this.page = page;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String url) {

		webview.loadUrl(url);
		return true;
	}
}
