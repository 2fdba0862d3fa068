/*
 * Starts the main activity with extra_open_page set to 6 and uses ShadowWebView to check three
 * things. The portal address is loaded. A followed link is kept inside the WebView: the
 * WebViewClient loads it itself and returns true. A download is handed to an ACTION_VIEW intent
 * carrying the file's address.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import sk.belrator.cartracker.AppHost;
import sk.belrator.cartracker.AppUtils;
import sk.belrator.cartracker.R;
import sk.belrator.cartracker.ServedApp;
import sk.belrator.cartracker.activities.MainActivity;

/** The intent extra extra_open_page=6 loads the portal in the WebView (the shadow fetches nothing), links stay in it, downloads go to a viewer. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends ServedApp {

    @Before
    public void setUp() throws Exception {
        AppHost.signUp();
        AppHost.startService();
    }

    @Test
    public void portalLoadsLinksStayAndDownloadsGoToAViewer() {
        MainActivity activity = AppHost.startMain(AppUtils.createLauncherIntent().putExtra("extra_open_page", 6));
        WebView web = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // The page is loaded while the activity starts, so the last loaded URL is already the
        // portal's.
        assertEquals("http://fleet-portal.example/mobile", shadow.getLastLoadedUrl());

        // Returning true tells the WebView that the client handled the link; the last loaded URL
        // then shows that the client loaded it in the same view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://fleet-portal.example/mobile/jazdy"));
        assertEquals("http://fleet-portal.example/mobile/jazdy", shadow.getLastLoadedUrl());

        // Only the URL and the PDF MIME type matter here; the user agent and content disposition
        // are empty and the length is 1.
        shadow.getDownloadListener().onDownloadStart("http://fleet-portal.example/kniha.pdf", "", "", "application/pdf", 1);
        // The listener starts a viewer activity instead of downloading, and Robolectric records
        // its intent.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://fleet-portal.example/kniha.pdf", viewer.getDataString());
    }
}
