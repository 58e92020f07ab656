/*
 * Follows the launcher path under Robolectric: the package's launch intent must resolve to
 * MainActivity, and setting the activity up must request KeepAliveService. Starting that service
 * must put it in the foreground with the neutral notification and a held wake lock. Destroying the
 * activity must request a stop of the same component, and destroying the service must release the
 * wake lock and remove its notification.
 */
package com.valtelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** Job 1: the launcher start keeps KeepAliveService in the foreground while the activity lives. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void launcherRunsKeepAliveWhileOpen()
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Robolectric records the startService request instead of running it, so the service is
        // built by hand from the recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KeepAliveService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class, started).create().startCommand(0, 1);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Valtelin em execucao", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Toque para voltar ao jogo", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        activity.destroy();
        // The stop request is only recorded, so the service is destroyed explicitly before
        // checking the wake lock and the notification removal.
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        assertFalse(lock.isHeld());
        assertTrue(shadowOf(service.get()).getNotificationShouldRemoved());
    }
}
