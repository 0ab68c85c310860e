package com.ellanex.force4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationServicesTest {

    @Before
    public void startApp() throws Exception {
        Launcher.startApp();
    }

    /**
     * One test, as the library keeps its connection to the service from the first delivery on.
     * Messages without a notification body start nothing; one with a body starts ShowNotification.
     */
    @Test
    public void pushMessageWithBodyStartsShowNotification() throws Exception {
        assertNull(Launcher.deliverPush("gcm.n.e", "1", "gcm.n.title", "Force4"));
        assertNull(Launcher.deliverPush("alerte", "1"));

        Intent shown = Launcher.deliverPush("gcm.n.e", "1", "gcm.n.body", "Alerte Force4");
        assertEquals(ShowNotification.class.getName(), shown.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        assertEquals(flags, shown.getFlags() & flags);
        assertEquals("Alerte Force4", shown.getStringExtra("msg"));
    }
}
