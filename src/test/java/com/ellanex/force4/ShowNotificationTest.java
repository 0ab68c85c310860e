/*
 * Tests ShowNotification, the activity that displays one pushed message. Each test builds it with
 * Robolectric from an intent whose msg extra carries the text, then inspects the latest alert
 * dialog.
 */
package com.ellanex.force4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowNotificationTest {

    @Test
    public void showsMessageUntilOk() {
        Context app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, so the dialog is already showing when it is read.
        ShowNotification activity = Robolectric.buildActivity(ShowNotification.class,
                new Intent(app, ShowNotification.class).putExtra("msg", "Alerte Force4")).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Force4", shadowOf(dialog).getTitle());
        assertEquals("Alerte Force4", shadowOf(dialog).getMessage());
        // Not cancelable, so back or an outside touch cannot dismiss it, only the button.
        assertFalse(shadowOf(dialog).isCancelable());
        // Showing the message also vibrates for 500 ms, read back from the shadow Vibrator.
        assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the click handler run, after which the dialog is gone and the
        // activity finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    /**
     * A device creates the activity again with the intent that it last held; Robolectric, with its
     * first intent, so the test checks the intent held and that the activity was created again.
     */
    @Test
    public void showsMessageThatArrivesWhileOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNotification.class);
        ActivityController<ShowNotification> controller =
                Robolectric.buildActivity(ShowNotification.class, intent.putExtra("msg", "Alerte 1")).setup();
        ShowNotification first = controller.get();
        // The copy keeps the first intent's Alerte 1 extra unchanged while the second message
        // arrives through onNewIntent.
        controller.newIntent(new Intent(intent).putExtra("msg", "Alerte 2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alerte 2", first.getIntent().getStringExtra("msg"));
        assertNotSame(first, controller.get());
    }

    @Test
    public void withoutExtrasShowsDefaultMessage() {
        // Built with no intent at all, so the msg extra is absent.
        Robolectric.buildActivity(ShowNotification.class).setup();
        assertEquals("Message non défini.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
