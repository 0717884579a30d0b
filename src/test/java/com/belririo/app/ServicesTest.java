/*
 * Robolectric tests that drive the app's background services and check what they leave behind:
 * stored ad ids and the ad units later screens load, tap counts at the web service, and the
 * notification a push message posts. Services run through startAndFinish, so results are checked
 * only after a service has stopped itself. Ad calls are read from the log lines the ad stubs write
 * under the tag "Ads".
 */
package com.belririo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.belririo.app.util.AdverticementAPICallingService;
import com.belririo.app.util.ClsComman;
import com.belririo.app.util.MyFirebaseMessagingService;
import com.belririo.app.util.MyService;
import com.belririo.app.util.SharePrefrClass;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Delivers one start (flags 0, start id 1), then idles the main looper so work posted there
     * runs; fails the test unless the service called stopSelf.
     */
    private static <T extends android.app.Service> T startAndFinish(ServiceController<T> controller) {
        T started = controller.create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(started).isStoppedBySelf());
        return started;
    }

    @Test
    public void storedAdIdsAreUsedOnTheNextLaunch() {
        // The ids must be stored before the activities start: the log checks below expect them,
        // not the ClsComman defaults.
        startAndFinish(Robolectric.buildService(AdverticementAPICallingService.class));
        SharePrefrClass ids = new SharePrefrClass(app);
        assertTrue(ids.isContains());
        assertEquals("ca-app-pub-0000000000000302/2000000001", ids.getAdvBannerId());

        Robolectric.buildActivity(HomeActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        // The three checks match the lines the MobileAds, AdView and InterstitialAd stubs log.
        assertTrue(logged("Ads", "initialize ca-app-pub-0000000000000302~1000000001"));
        assertTrue(logged("Ads", "banner loadAd ca-app-pub-0000000000000302/2000000001"));
        assertTrue(logged("Ads", "interstitial loadAd ca-app-pub-0000000000000302/3000000001"));
    }

    @Test
    public void failedAdIdCallsKeepTheBuiltInIds() throws Exception {
        // An empty temp file: as the data file it holds no "ads" row, so getAdvertisementIDs
        // answers [{'Error':'Error'}] instead of ids.
        File noAds = File.createTempFile("no-ads", ".tsv");
        serve(noAds.getPath());
        startAndFinish(Robolectric.buildService(AdverticementAPICallingService.class));
        // With the server stopped, the second run cannot connect at all, so both an error answer
        // and a failed request are covered.
        server.stop(0);
        startAndFinish(Robolectric.buildService(AdverticementAPICallingService.class));
        noAds.delete();
        // Neither failure may store anything, so HomeActivity must fall back to the built-in
        // ClsComman ids.
        assertFalse(new SharePrefrClass(app).isContains());

        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(logged("Ads", "initialize " + ClsComman.ADV_APP_ID));
        assertTrue(logged("Ads", "banner loadAd " + ClsComman.ADV_BANNER_ID));
    }

    @Test
    public void tapReportReachesTheWebService() {
        Intent tap = new Intent(app, MyService.class).putExtra("KEY1", "310").putExtra("type", "");
        startAndFinish(Robolectric.buildService(MyService.class, tap));
        // Two starts with one intent: the count under ":310" (empty type, colon, KEY1) must reach
        // 2, so each start reports once.
        startAndFinish(Robolectric.buildService(MyService.class, tap));
        assertEquals(Integer.valueOf(2), service.clicks.get(":310"));
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensHome() throws Exception {
        Bundle data = new Bundle();
        data.putString("title", "New app");
        data.putString("body", "Try it");
        data.putString("AppURL", "https://example.com/new");
        data.putString("NotificationID", "77");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("New app", shadowOf(notification).getContentTitle().toString());
        assertEquals("Try it", shadowOf(notification).getContentText().toString());
        // Firing the notification's PendingIntent records the activity it starts;
        // getNextStartedActivity returns it for the checks on its component and extras.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("NotiticationPage", opened.getStringExtra("From"));
        JSONObject json = new JSONObject(opened.getStringExtra("NotificationJSONObject"));
        assertEquals("https://example.com/new", json.getString("AppURL"));
        assertEquals("77", json.getString("NotificationID"));
    }
}
