/*
 * Tests MainActivity on a Robolectric device. Before each test, the app is launched through
 * Launcher.startApp, and the test keeps the activity and the WebView with id webView. The
 * WebView's shadow then exposes the last loaded URL and the clients the activity installed, and
 * these clients are driven directly. Alerts are read through ShadowAlertDialog's latest dialog.
 * Asynchronous work is checked by idling the main looper between short sleeps.
 */
package com.ellanex.force4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected first URL of the WebView, and the failing URL passed in the load-error test.
     */
    private static final String APP_URL = "https://webapp.example/app_force4_2";
    private MainActivity activity;
    private WebView webView;

    @Before
    public void startApp() throws Exception {
        // The cast holds only while the package's launch intent names MainActivity.
        activity = (MainActivity) Launcher.startApp();
        webView = activity.findViewById(R.id.webView);
    }

    @Test
    public void opensAppUrlInConfiguredWebView() {
        assertEquals(APP_URL, shadowOf(webView).getLastLoadedUrl());
        RoboWebSettings settings = (RoboWebSettings) webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertEquals(RoboWebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertTrue(settings.getGeolocationEnabled());
        assertEquals(View.LAYER_TYPE_SOFTWARE, webView.getLayerType());
        // Both clients must be the activity's nested classes, as the later tests call their
        // overridden methods directly.
        assertTrue(shadowOf(webView).getWebViewClient() instanceof MainActivity.appWebViewClient);
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof MainActivity.appWebChromeClient);
    }

    @Test
    public void followsLinksInsideUnlessAskedToOpenOutside() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link without openOutside is loaded into the same WebView and returns true, and no
        // activity is started.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://webapp.example/next"));
        assertEquals("https://webapp.example/next", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // This URL, carrying openOutside=true, goes to an ACTION_VIEW intent with the same string,
        // and the WebView keeps its last URL.
        String outside = "https://other.example/page?a=1&openOutside=true";
        assertTrue(client.shouldOverrideUrlLoading(webView, outside));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(outside, view.getDataString());
        assertEquals("https://webapp.example/next", shadowOf(webView).getLastLoadedUrl());

        // For a tel: URL the client returns false, handing it back to the WebView, and loads
        // nothing itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "tel:0102030405"));
        assertEquals("https://webapp.example/next", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loadErrorShowsConnectionAlert() {
        // The four-argument error callback is called directly, and the alert must show the fixed
        // connection text, a blank line, then this description.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", APP_URL);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Vérifiez votre connexion internet. Il est possible qu'elle ne soit pas activée.\n\n"
                + "net::ERR_NAME_NOT_RESOLVED", shadowOf(alert).getMessage());
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
    }

    @Test
    public void geolocationOnlyForAppOrigin() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Only an exact origin is granted, so another host, the http scheme, an explicit port and
        // a null origin are each refused.
        assertGeolocation(chrome, "https://webapp.example", true);
        assertGeolocation(chrome, "https://other.example", false);
        assertGeolocation(chrome, "http://webapp.example", false);
        assertGeolocation(chrome, "https://webapp.example:8443", false);
        assertGeolocation(chrome, null, false);
    }

    private static void assertGeolocation(WebChromeClient chrome, String origin, boolean granted) {
        // The slots record whether the callback ran and its allow and retain flags, as a lambda
        // cannot assign local variables.
        boolean[] answer = new boolean[3];
        chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> {
            answer[0] = true;
            answer[1] = allow;
            answer[2] = retain;
        });
        // The callback must run before onGeolocationPermissionsShowPrompt returns, since nothing
        // is idled in between.
        assertTrue(answer[0]);
        assertEquals(granted, answer[1]);
        assertEquals(granted, answer[2]);
    }

    @Test
    public void missingPlayServicesShowAlertWithCode() {
        // The test relies on this device reporting a non-SUCCESS code, which the activity should
        // have shown at start.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        assertNotEquals(ConnectionResult.SUCCESS, code);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        String message = shadowOf(alert).getMessage().toString();
        assertTrue(message, message.startsWith("Les <Google Play Services> ne sont pas installés"));
        // The message must end with the same code, formatted so that a code of 9 gives "(code
        // 9).".
        assertTrue(message, message.endsWith("(code " + code + ")."));
    }

    @Test
    public void deviceTokenRequestCompletes() throws Exception {
        Task<?> task = FirebaseInstanceId.getInstance().getInstanceId();
        // Polls at most 100 times with 50 ms sleeps, about 5 s, and idles the main looper each
        // time so callbacks posted there run; it stops early once the task completes.
        for (int i = 0; i < 100 && !task.isComplete(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs listeners for a completion that happened during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isComplete());
        // The request fails on this device, and the activity must not finish in response.
        assertFalse(task.isSuccessful());
        assertFalse(activity.isFinishing());
    }
}
