/*
 * Runs a web application inside a full-screen WebView and adds native behavior around it. onCreate
 * sets up the view with no cache, JavaScript, geolocation and software rendering, attaches the two
 * nested clients, and loads the application address. The view client then decides, link by link,
 * whether navigation stays in the view or opens in an external browser. The chrome client answers
 * geolocation prompts by comparing the requesting origin with that same address. After loading
 * starts, onCreate checks Google Play services, alerting if they are unavailable, and requests the
 * Firebase instance ID, whose token is handed to trace when the asynchronous task completes.
 */
package com.ellanex.force4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.net.URL;

public class MainActivity extends Activity {

    private final static boolean DEBUG = false;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String APP_URL = "https://webapp.example/app_force4_2";
    static final String TAG = "---Force4---";
    WebView myWebView;
    Context context;

    public class appWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String urlNewString) {
            try {
                // new URL throws for a scheme java.net.URL does not know, such as a tel: link; the
                // catch then returns false, so the WebView handles that load itself.
                URL url = new URL(urlNewString);
                String query = url.getQuery();
                Boolean bOpenOutside = false;

                if (query != null) {
                    // This is a substring test on the raw query, so both "a=1&openOutside=true"
                    // and "xopenOutside=true" send the link to the browser, while
                    // "openOutside=false" or no query keeps it in the view.
                    if (query.contains("openOutside=true")) {
                        bOpenOutside = true;
                    }
                }

                if (bOpenOutside == false) {

                    v.loadUrl(urlNewString); // Open the webView

                } else { // Open the URL in a new Internet Navigator

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(urlNewString));
                    startActivity(intent);
                }

                // Returning true tells the WebView the navigation is handled here, which is why
                // the in-view case calls loadUrl explicitly above.
                return true;

            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

            // Each error reported through this callback raises a new dialog, with the WebView's
            // own description appended after a blank line to the fixed connectivity message.
            displayAlertError("Vérifiez votre connexion internet. Il est possible qu'elle ne soit pas activée." + "\n\n" + description);
        }
    }

    //WebView client used to support the geolocation API
    public class appWebChromeClient extends WebChromeClient {
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            boolean allow = isAppOrigin(origin);
            // The same flag is passed as both the allow and the retain arguments, so the app's
            // origin is granted and remembered, while any other origin is refused and the refusal
            // remembered.
            callback.invoke(origin, allow, allow);
        }

        private boolean isAppOrigin(String origin) {
            if (origin == null) {
                return false;
            }
            Uri appUri = Uri.parse(APP_URL);
            Uri originUri = Uri.parse(origin);
            return appUri.getScheme().equalsIgnoreCase(originUri.getScheme())
                    && appUri.getHost().equalsIgnoreCase(originUri.getHost())
                    && appUri.getPort() == originUri.getPort();
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS only produces an alert, and the numeric code is appended
        // to the message so different causes can be told apart.
        if (result != ConnectionResult.SUCCESS) {

            displayAlertError("Les <Google Play Services> ne sont pas installés sur votre appareil ou bien ils doivent être mis à jour. Il est requis de télécharger ces services du <Play Store> et de les installer pour avoir accès aux alertes (code " + result + ").");
            return false;
        }
        return true;
    }

    private void displayAlertError(String msg) {
        // The builder is given the activity rather than the stored application context, since a
        // dialog needs a window owned by an activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        // ======================= Create the WebView ========================

        trace(TAG, "Creating the webview to be displayed.");

        // The layout must contain a WebView with id webView; otherwise findViewById returns null
        // and the settings calls below throw.
        setContentView(R.layout.activity_main);
        myWebView = findViewById(R.id.webView);

        // Do not use the cache; always load the content from the network
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        myWebView.getSettings().setJavaScriptEnabled(true);

        //Enable the geolocation field of the WebView
        myWebView.getSettings().setGeolocationEnabled(true);

        //Render the WebView in software
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        //Set the client of the webView
        myWebView.setWebViewClient(new appWebViewClient());

        //Set the chrome client of the webView
        myWebView.setWebChromeClient(new appWebChromeClient());

        //Load the URL in the webView
        myWebView.loadUrl(APP_URL);

        trace(TAG, "The webview creation is completed.");

        // ================= Check if the Play Service is installed ===============

        if (checkPlayServices()) {
            trace(TAG, "Google Play services are available on the current device.");
        } else {
            trace(TAG, "Google play services are NOT available on the current device.");
        }

        // ================= display the current device Token ================

        showCurrentDeviceToken();
    }

    /**
     * The instance ID is fetched asynchronously, so onCreate returns before the listener runs.
     */
    private void showCurrentDeviceToken() {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            // On failure the listener returns early, because getResult on an
                            // unsuccessful task would throw instead of giving a token.
                            trace(TAG, "The call to getInstance failed" + task.getException());
                            return;
                        }

                        String token = task.getResult().getToken();

                        trace(TAG, "Current token Instance ID: " + token);
                    }
                });
    }

    private static void trace(String tag, String msg) {
    }
}
