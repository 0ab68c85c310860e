package com.ellanex.force4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Activity that shows one received message in a dialog, plays the default notification sound and
 * vibrates for 500 ms.
 */
public class ShowNotification extends Activity {

    private final static boolean DEBUG = false;
    static final String TAG = "---Force4---";
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        //----------------- The follows lines permits to get the notification message to display in an alert dialog -----------------

        String message = "Message non défini.";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The key "msg" is set by NotificationServices.sendNotification.
            message = extras.getString("msg");
        }

        //------------------------------------------------------------------------------------------------------------------------------

        // Keep the activity open when touched outside
        setFinishOnTouchOutside(false);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle("Force4");
        dialog.setMessage(message);
        // Together with setFinishOnTouchOutside(false), this ignores back presses and outside
        // touches, so OK is the only way to close.
        dialog.setCancelable(false);

        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Dismiss the dialog and close the activity
                dialogInterface.dismiss();
                // Dismissing alone would leave this activity open behind the dialog, so it is
                // finished as well.
                ShowNotification.this.finish();
            }
        });

        // Show the dialog box
        dialog.create().show();

        // --- Sound notification
        try {
            // Any failure here is swallowed, so vibration still runs after the dialog is shown.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, alarmSound);
            r.play();

        } catch (Exception e) {
        }

        // --- Vibration notification

        try {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (v != null) {

                // VibrationEffect exists from API 26; older devices use vibrate(long). Both
                // vibrate for 500 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(500);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A message that arrives while this activity is open comes here, as NotificationServices
     * brings the activity to the front; it is created again to show that message.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        recreate();
    }

    private static void trace(String tag, String msg) {
    }
}
