package com.ellanex.force4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app on its host, a Robolectric device, as a phone would, and prints what the screen
 * shows. Run by: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * The device's part before the app runs: creates the manifest's FirebaseInitProvider, then
     * starts the activity that the package manager's launch intent names.
     */
    static Activity startApp() throws ClassNotFoundException {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, launch).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity activity = startApp();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("WebView: " + shadowOf(webView).getLastLoadedUrl());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (alert != null && alert.isShowing()) {
            System.out.println("Alert: " + shadowOf(alert).getMessage());
        }
    }
}
