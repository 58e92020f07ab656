/*
 * Drives KeepAliveService through its static setStatus and alert entry points under Robolectric
 * and reads the posted notifications back from the shadow NotificationManager. Status JSON becomes
 * the notification with id 7001. Its title comes from name with level or prof and XP percent, its
 * text from the raid or task, its big text from HP, MP, task and raid lines, and it has a 0 to 100
 * bar. Alerts go out on ids 7002 to 7004 in the valtelin_alerts channel, chosen by type constant.
 */
package com.valtelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Jobs 2 and 3: the status notification and the attention alerts, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * Built lazily by status() on first use and shared by later calls in the same test; null means
     * no service was created.
     */
    private ServiceController<KeepAliveService> service;

    @Before
    public void clearStatus()
    {
        // Status outlives service instances, as statusWhileStoppedWaitsForNextStart shows, so it
        // is cleared before each test to keep earlier JSON out.
        KeepAliveService.setStatus(app, null);
    }

    @After
    public void stopService()
    {
        if (service != null) service.destroy();
    }

    private Notification status(String json)
    {
        // The service has to be running for setStatus to repost, so it is created once per test
        // and later calls only update the status.
        if (service == null) service = Robolectric.buildService(KeepAliveService.class).create();
        KeepAliveService.setStatus(app, json);
        // Each setStatus while the service runs replaces notification 7001, so this returns the
        // latest post.
        return shadowOf(nm).getNotification(7001);
    }

    private static String extra(Notification n, String key)
    {
        // Extras may hold a String or a styled CharSequence; converting gives plain text for
        // assertEquals, and a missing key gives null.
        CharSequence s = n.extras.getCharSequence(key);
        return s == null ? null : s.toString();
    }

    @Test
    public void statusShowsCharacterTaskRaidAndBar()
    {
        // Example: the bar shows the task pct 50, not the character pct 37; secondsLeft 600 gives
        // 10 min; counts get thousands separators, so 1234 becomes 1,234.
        Notification n = status("{\"name\":\"Ana\",\"level\":42,\"pct\":37,\"hp\":1234,\"maxHp\":5000,\"mana\":80,\"maxMana\":120,"
            + "\"task\":{\"name\":\"Lobos\",\"current\":\"1500\",\"total\":\"3000\",\"pct\":50},\"raid\":{\"name\":\"Hydra\",\"secondsLeft\":600}}");
        assertEquals("Ana - Nivel 42 (37% XP)", extra(n, Notification.EXTRA_TITLE));
        assertEquals("Raid Hydra em 10 min", extra(n, Notification.EXTRA_TEXT));
        // The big text joins the HP/MP, task and raid lines with newlines, while the short text
        // shows the raid line whenever a raid is present.
        assertEquals("HP 1,234/5,000 - MP 80/120\nTarefa: Lobos 1,500/3,000 (50%)\nRaid Hydra em 10 min", extra(n, Notification.EXTRA_BIG_TEXT));
        assertEquals(50, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void profWinsOverLevelAndCompletedTaskFillsBar()
    {
        // With prof present the title says Profissao even though level is set; completed true
        // overrides task pct 20 with a full bar and a concluida line; missing hp and mana fields
        // show as 0/0.
        Notification n = status("{\"name\":\"Ana\",\"level\":42,\"prof\":7,\"pct\":10,\"task\":{\"name\":\"Lobos\",\"completed\":true,\"pct\":20}}");
        assertEquals("Ana - Profissao 7 (10% XP)", extra(n, Notification.EXTRA_TITLE));
        assertEquals("Tarefa concluida: Lobos", extra(n, Notification.EXTRA_TEXT));
        assertEquals("HP 0/0 - MP 0/0\nTarefa concluida: Lobos", extra(n, Notification.EXTRA_BIG_TEXT));
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS));
    }

    @Test
    public void raidLineBySecondsLeft()
    {
        // 0 seconds means the raid has appeared and 1 to 59 reads as under a minute; larger values
        // round up, so 61 gives 2 min.
        assertEquals("Raid Hydra apareceu!", extra(status("{\"raid\":{\"name\":\"Hydra\",\"secondsLeft\":0}}"), Notification.EXTRA_TEXT));
        assertEquals("Raid Hydra em menos de 1 min", extra(status("{\"raid\":{\"name\":\"Hydra\",\"secondsLeft\":59}}"), Notification.EXTRA_TEXT));
        Notification n = status("{\"raid\":{\"name\":\"Hydra\",\"secondsLeft\":61}}");
        assertEquals("Raid Hydra em 2 min", extra(n, Notification.EXTRA_TEXT));
        // A raid alone sets no bar and leaves the neutral title.
        assertEquals(0, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("Valtelin em execucao", extra(n, Notification.EXTRA_TITLE));
    }

    @Test
    public void percentIsClampedOrHidden()
    {
        // pct above 100 gives a full bar, while a negative pct hides the bar (max 0) instead of
        // showing it empty.
        assertEquals(100, status("{\"name\":\"Ana\",\"pct\":150}").extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(0, status("{\"name\":\"Ana\",\"pct\":-5}").extras.getInt(Notification.EXTRA_PROGRESS_MAX));
    }

    @Test
    public void nonNumericTaskCountsStayAsTheyAre()
    {
        // The non-numeric current abc is shown as given while total 2000 is formatted to 2,000;
        // task pct 5 still appears.
        Notification n = status("{\"task\":{\"name\":\"Lobos\",\"current\":\"abc\",\"total\":\"2000\",\"pct\":5}}");
        assertEquals("Tarefa: Lobos abc/2,000 (5%)", extra(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void unparsableOrEmptyStatusGivesNeutralTexts()
    {
        // A truncated JSON object and the empty string are each posted right after a valid status,
        // so the neutral texts show the earlier content was replaced, not just missing.
        for (String json : new String[] { "{\"name\":\"Ana\",\"pct\":30", "" })
        {
            status("{\"name\":\"Ana\",\"pct\":30}");
            Notification n = status(json);
            assertEquals("Valtelin em execucao", extra(n, Notification.EXTRA_TITLE));
            assertEquals("Toque para voltar ao jogo", extra(n, Notification.EXTRA_TEXT));
            // The neutral state has no big text and no bar.
            assertNull(extra(n, Notification.EXTRA_BIG_TEXT));
            assertEquals(0, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        }
    }

    @Test
    public void statusWhileStoppedWaitsForNextStart()
    {
        // A status set while no service runs posts nothing; the stored JSON is used for the
        // foreground notification once create runs.
        KeepAliveService.setStatus(app, "{\"name\":\"Ana\",\"level\":3,\"pct\":1}");
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        service = Robolectric.buildService(KeepAliveService.class).create();
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Ana - Nivel 3 (1% XP)", extra(n, Notification.EXTRA_TITLE));
    }

    @Test
    public void alertsPostOnTheirOwnIds()
    {
        // Favorite raid at 90 s: the title carries the name, the text rounds to 2 min, and a
        // countdown chronometer is on.
        KeepAliveService.alert(app, KeepAliveService.ALERT_RAID_FAVORITE, "Hydra", 90);
        Notification fav = shadowOf(nm).getNotification(7004);
        assertEquals("valtelin_alerts", fav.getChannelId());
        assertEquals("Raid de favorito: Hydra", extra(fav, Notification.EXTRA_TITLE));
        assertEquals("Hydra aparece em 2 min", extra(fav, Notification.EXTRA_TEXT));
        assertTrue(fav.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        assertTrue(fav.extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN));

        // The death alert takes no name or time; tapping it opens MainActivity, and posting it
        // creates the alerts channel with high importance.
        KeepAliveService.alert(app, KeepAliveService.ALERT_DEATH, null, 0);
        Notification death = shadowOf(nm).getNotification(7002);
        assertEquals("Voce morreu!", extra(death, Notification.EXTRA_TITLE));
        assertEquals("Toque para voltar ao jogo", extra(death, Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(death.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("valtelin_alerts").getImportance());
    }

    @Test
    public void alertTextsWithAndWithoutTime()
    {
        KeepAliveService.alert(app, KeepAliveService.ALERT_RAID, null, 61);
        Notification raid = shadowOf(nm).getNotification(7003);
        assertEquals("Raid!", extra(raid, Notification.EXTRA_TITLE));
        assertEquals("Uma raid aparece em 2 min", extra(raid, Notification.EXTRA_TEXT));

        KeepAliveService.alert(app, KeepAliveService.ALERT_RAID, null, 0);
        raid = shadowOf(nm).getNotification(7003);
        assertEquals("Uma raid apareceu", extra(raid, Notification.EXTRA_TEXT));
        assertFalse(raid.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));

        // A null name shows as empty text, and a negative time is handled like zero: the raid has
        // appeared and there is no chronometer.
        KeepAliveService.alert(app, KeepAliveService.ALERT_RAID_FAVORITE, null, -30);
        Notification fav = shadowOf(nm).getNotification(7004);
        assertEquals("Raid de favorito: ", extra(fav, Notification.EXTRA_TITLE));
        assertEquals(" apareceu!", extra(fav, Notification.EXTRA_TEXT));
        assertFalse(fav.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
        // Only 7003 and 7004 remain, because the second raid alert replaced the first on the same
        // id.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void unknownAlertTypePostsNothing()
    {
        // Type 3 is treated as unknown: nothing is posted and the alerts channel is never created.
        KeepAliveService.alert(app, 3, "Hydra", 60);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertNull(nm.getNotificationChannel("valtelin_alerts"));
    }
}
