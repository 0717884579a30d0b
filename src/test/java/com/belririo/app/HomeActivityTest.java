/*
 * Drives the home screen through Robolectric against the local web service. Each test launches the
 * manifest's launcher activity, optionally with notification extras. It then checks what the
 * screen starts: activities, services, dialogs and log lines. Time-based behaviour is driven by
 * idling the main looper for chosen durations. Services started by the app are read from the
 * application's queue in start order.
 */
package com.belririo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belririo.app.util.MyService;
import com.belririo.app.util.MyFirebaseMessagingService;
import com.belririo.app.util.AdverticementAPICallingService;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the manifest's launcher activity, as the host does. */
    private HomeActivity launch(Intent extras) throws Exception {
        // Resolving the launch intent through the package manager makes the test fail if the
        // manifest's launcher is not HomeActivity or a subclass of it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, so the screen is fully shown
        // when this returns.
        return (HomeActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every message that falls due,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launchShowsStartMoreAndBannerAndFetchesAdIds() throws Exception {
        HomeActivity home = launch(null);

        assertEquals(View.VISIBLE, home.findViewById(R.id.startLayout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.moreLayout).getVisibility());
        assertTrue(((ViewGroup) home.findViewById(R.id.adViewBanner)).getChildAt(0) instanceof AdView);
        // Launching starts the ad id service first, before any other service reaches the queue.
        assertEquals(AdverticementAPICallingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bannerTapOnEitherScreenLogsTheClick() throws Exception {
        Bundle click = new Bundle();
        // Analytics logs the bundle's toString, so the expected bundle holds the same three params
        // with the same value.
        for (String param : new String[]{"item_id", "item_name", "content_type"}) {
            click.putString(param, "Sound Meter Banner");
        }
        HomeActivity home = launch(null);
        ((ViewGroup) home.findViewById(R.id.adViewBanner)).getChildAt(0).performClick();
        assertTrue(logged("Analytics", "add_to_cart " + click));

        // Clearing the log keeps the home screen's entry from satisfying the check for the meter
        // screen's banner.
        ShadowLog.clear();
        ActivityController<MainActivity> meter = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) meter.get().findViewById(R.id.adViewBanner)).getChildAt(0).performClick();
        assertTrue(logged("Analytics", "add_to_cart " + click));
        // Destroying the meter stops its microphone work before the next test.
        meter.pause().stop().destroy();
    }

    @Test
    public void startAsksForTheMicrophoneThenOpensTheMeter() throws Exception {
        HomeActivity home = launch(null);

        home.findViewById(R.id.startLayout).performClick();
        // Without the permission, the first tap only requests RECORD_AUDIO. Robolectric records
        // that request as an activity start with ACTION_REQUEST_PERMISSIONS. No meter opens and
        // the home screen stays open.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once the permission is granted, the same tap opens MainActivity and finishes the home
        // screen.
        home.findViewById(R.id.startLayout).performClick();
        Intent meter = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), meter.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Running the started intent through a full lifecycle checks that the meter accepts it,
        // and tearing it down stops the microphone.
        Robolectric.buildActivity(MainActivity.class, meter).setup().pause().stop().destroy();
    }

    @Test
    public void backAsksToRateOrLeave() throws Exception {
        HomeActivity home = launch(null);
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Finishing after the negative button happens only once the main looper runs.
        idle(0);
        assertTrue(home.isFinishing());

        // Rate opens the store app's page for this package.
        home = launch(null);
        // With checkActivities on, startActivity throws when nothing resolves the intent, so a
        // store activity for the market link is registered first.
        shadowOf(app).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new android.content.pm.ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store.getData(), rate.getData());
        // Rating leaves the home screen open, unlike the negative button.
        assertFalse(home.isFinishing());
    }

    @Test
    public void pushTokenIsRegisteredAsDeviceId() throws Exception {
        launch(null);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        // At 2900 ms nothing is registered; by 3000 ms the token is stored with the value "Android
        // 302". Registration therefore happens after a delay that ends between those two times.
        idle(2900);
        assertTrue(service.registrations.isEmpty());

        idle(100);
        assertEquals("Android 302", service.registrations.get("token-1"));
        assertTrue(logged("1", "Updated"));
    }

    @Test
    public void unreachableServiceIsNotUpdated() throws Exception {
        // With the server stopped before launch, the delayed registration fails and logs "not
        // Updated" under tag "2" by 3000 ms.
        server.stop(0);
        launch(null);
        idle(3000);
        assertTrue(logged("2", "not Updated"));
    }

    @Test
    public void moreShowsTheAppsAndATapOpensTheStore() throws Exception {
        HomeActivity home = launch(null);
        home.findViewById(R.id.moreLayout).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The progress view shows while the app list is loading and hides only after the looper
        // runs the task's result.
        assertEquals(View.VISIBLE, home.progress_containerAppList.getVisibility());

        idle(0);
        assertEquals(View.GONE, home.progress_containerAppList.getVisibility());
        // The default data file yields three apps; the first tile shows "Flashlight" and an icon.
        assertEquals(3, home.mListViewbottomSheet.getAdapter().getItemCount());
        View tile = home.mListViewbottomSheet.getLayoutManager().findViewByPosition(0);
        assertEquals("Flashlight", ((TextView) tile.findViewById(R.id.grid_text)).getText().toString());
        assertTrue(((android.widget.ImageView) tile.findViewById(R.id.imgView)).getDrawable() != null);

        tile.performClick();
        assertEquals("market://details?id=com.example.flashlight",
                shadowOf(home).getNextStartedActivity().getDataString());
        // A tile tap opens the store link built from the tile's package and reports the click
        // through MyService with the app id 310 and an empty type.
        Intent report = nextStartedService(MyService.class);
        assertEquals("310", report.getStringExtra("KEY1"));
        assertEquals("", report.getStringExtra("type"));
    }

    @Test
    public void moreClosesOnNoAppsOrNetworkAndToastsWhenUnreachable() throws Exception {
        File empty = File.createTempFile("no-apps", ".tsv");
        // A data file with no apps closes the sheet once loading finishes.
        serve(empty.getPath());
        HomeActivity home = launch(null);
        home.findViewById(R.id.moreLayout).performClick();
        idle(0);
        assertFalse(home.bottomSheetDialog.isShowing());
        // The file is deleted only after the list request has been answered.
        Files.delete(empty.toPath());

        server.stop(0);
        // With the server stopped, the sheet stays open with the progress hidden and shows the
        // no-connection toast.
        home.findViewById(R.id.moreLayout).performClick();
        idle(0);
        assertTrue(home.bottomSheetDialog.isShowing());
        assertEquals(View.GONE, home.progress_containerAppList.getVisibility());
        assertEquals("Internet connection not available. Please try again later.", ShadowToast.getTextOfLatestToast());

        // With no active network, the sheet is not shown at all, even before the looper idles.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.moreLayout).performClick();
        assertFalse(home.bottomSheetDialog.isShowing());
    }

    /**
     * Skips started services of other classes, such as the ad id service, and returns the first
     * one whose component is cls.
     */
    private Intent nextStartedService(Class<?> cls) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().equals(new ComponentName(app, cls)));
        return intent;
    }

    @Test
    public void notificationTapOpensItsLinkAndIsReported() throws Exception {
        // A store web link becomes a market link for its id, and its extra query parameters are
        // dropped. Any other link opens unchanged. An empty link opens nothing. Every case is
        // still reported with id 77 and type "Notification".
        String[][] cases = {
                {"https://play.google.com/store/apps/details?id=com.example.notes&hl=en", "market://details?id=com.example.notes"},
                {"https://example.com/news", "https://example.com/news"},
                {"", null}};
        for (String[] c : cases) {
            Intent tap = new Intent();
            tap.putExtra("From", "NotiticationPage");
            tap.putExtra("NotificationJSONObject", "{\"AppURL\":\"" + c[0] + "\",\"NotificationID\":\"77\"}");
            HomeActivity home = launch(tap);

            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(c[1], opened == null ? null : opened.getDataString());
            Intent report = nextStartedService(MyService.class);
            assertEquals("77", report.getStringExtra("KEY1"));
            assertEquals("Notification", report.getStringExtra("type"));
        }
    }
}
