/*
 * Download handler for WebPage's web view. Instead of downloading, it opens the URL with an
 * ACTION_VIEW intent from the page's activity and ignores the user agent, disposition, type and
 * length.
 */
package sk.belrator.cartracker.pages;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

final class WebDownloadListener implements DownloadListener {

	final WebPage page;

	WebDownloadListener(WebPage page) {
		this.page = page;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// The download is handed to a viewer app.
		page.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
