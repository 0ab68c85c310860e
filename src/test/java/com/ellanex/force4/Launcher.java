package com.ellanex.force4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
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
 * shows. Given -Dmessage=TEXT, it then delivers TEXT as a push message, as Play services does, and
 * prints what ShowNotification shows.
 * Run by: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dmessage=TEXT]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * The device's part before the app runs: creates the manifest's FirebaseInitProvider, then
     * starts the activity that the package manager's launch intent names.
     */
    static Activity startApp() throws ClassNotFoundException {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Application app = RuntimeEnvironment.getApplication();
        return startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that the intent names, as the device does for an activity the app asks for. */
    static Activity startActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Play services' part when a push message arrives: sends the c2dm RECEIVE broadcast to the app.
     * The library's receiver binds to the MESSAGING_EVENT service, so that service's own binder is
     * registered first. The message's extras come in key, value pairs. Returns the activity that
     * the app then asks to start, or null.
     */
    static Intent deliverPush(String... extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle message = new Bundle();
        message.putString("from", "000000000000");
        message.putString("google.message_id", "0:" + System.nanoTime());
        for (int i = 0; i < extras.length; i += 2) {
            message.putString(extras[i], extras[i + 1]);
        }
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String service = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        Class<? extends Service> serviceClass = Class.forName(service).asSubclass(Service.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                Robolectric.buildService(serviceClass, event).create().get().onBind(event));
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()).putExtras(message));
        Intent started = null;
        for (int i = 0; i < 40 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        return started;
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
        String text = System.getProperty("message");
        if (text != null) {
            startActivity(deliverPush("gcm.n.e", "1", "gcm.n.body", text));
            System.out.println("Message: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
    }
}
