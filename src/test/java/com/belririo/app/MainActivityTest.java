/*
 * Drives the meter screen through Robolectric. The microphone is fed a square wave whose level the
 * test sets at any time, and both the host clock and the looper clock advance together. The test
 * acts as the drawing surface, and it taps the buttons at the rectangles the meter laid out, going
 * through the window. Readings, min and max, calibration, dialogs, the back path and the levels
 * sent to the watch are then checked against the meter's fields.
 */
package com.belririo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    /** RMS 1000 through the meter's formula with micBase 6: 64.87 dB. */
    static final int TONE_DB = (int) Math.round(6 + 20 * Math.log10(1000 * 2500 / Math.pow(10, 4.5) * 11.11111111111111));

    /**
     * Volatile because the audio source reads it on the recording thread while tests write it on
     * the test thread.
     */
    volatile int rms;
    ActivityController<MainActivity> controller;
    MainActivity meter;

    /** Starts the meter with the microphone fed a square wave of the current rms. */
    private MainActivity start() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                int level = rms;
                for (int i = 0; i < size; i++) {
                    // Alternating +level and -level gives a square wave whose RMS is exactly
                    // level; for example, level 1000 reads as RMS 1000.
                    buffer[offset + i] = (short) (i % 2 == 0 ? level : -level);
                }
                return size;
            }
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return meter = controller.get();
    }

    /** Lets the microphone run for about millis, host time and clock alike. */
    private static void run(long millis) throws InterruptedException {
        // Real sleeps let the recording and render threads run, and looper idles deliver what they
        // post to the main thread. The two clocks advance in 20 ms steps, so "millis" is
        // approximate to one step.
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Acts as the host's surface: hands the render thread a canvas of its laid-out size and waits for a frame. */
    private void showSurface() throws InterruptedException {
        // The canvas has the surface view's laid-out size, so the meter lays out its frame as it
        // would on screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(meter.surfaceView.getWidth(), meter.surfaceView.getHeight(), Bitmap.Config.ARGB_8888));
        CountDownLatch posted = new CountDownLatch(1);
        meter.surfaceHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return canvas;
            }

            @Override
            public void unlockCanvasAndPost(Canvas drawn) {
                // The latch opens on the first frame posted, so showSurface returns once at least
                // one frame has been fully drawn.
                posted.countDown();
            }
        };
        meter.surfaceCreated(meter.surfaceHolder);
        assertTrue("a frame was drawn", posted.await(10, TimeUnit.SECONDS));
    }

    // Taps the centre of the button's rect as the frame laid it out, through the window, so the
    // banner takes a tap that it covers.
    private void tap(String button) throws Exception {
        Field field = MainActivity.class.getDeclaredField(button);
        field.setAccessible(true);
        Rect rect = (Rect) field.get(meter);
        // The events go through dispatchTouchEvent with the rectangle's centre as the coordinates,
        // so the tap reaches the meter's handling even where the banner overlaps.
        meter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        meter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        // Runs whatever the tap posted to the main thread before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapReset() throws Exception {
        tap("resetDstRect");
    }

    private void tapCalibration() throws Exception {
        tap("calibDstRect");
    }

    private void tapInfo() throws Exception {
        tap("infoDstRect");
    }

    @After
    public void stopMeter() {
        // A non-null thread means a surface was created, so the render thread is ended through
        // surfaceDestroyed first.
        if (meter.thread != null) {
            meter.surfaceDestroyed(meter.surfaceHolder);
        }
        // The levels test stops its own controller and sets it to null, so the teardown is skipped
        // there.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void steadyToneSettlesOnTheFormulasReading() throws Exception {
        start();
        run(600);
        // Silence reads 0 dB, with an empty min text and a max text of "0".
        assertEquals(0, meter.currentDb);
        assertEquals("", meter.minText);
        assertEquals("0", meter.maxText);

        rms = 1000;
        run(2500);
        assertEquals(65, TONE_DB);
        // After 2.5 s of the tone, the reading and the max both equal TONE_DB, 65.
        assertEquals(TONE_DB, meter.currentDb);
        assertEquals("" + TONE_DB, meter.maxText);
        // The first buffer of the tone is smoothed to RMS 100: 44.87 dB.
        assertEquals("45", meter.minText);
        // Label 5, "60dB - Normal conversation".
        assertEquals(5, meter.dbIndex);
    }

    /** A microphone that the system refuses or another app holds: the recorder never initialises. */
    @Implements(AudioRecord.class)
    public static class RefusedMicrophone {
        @Implementation
        protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask, int audioFormat,
                                   int bufferSize, int[] session, Parcel attributionSource, long nativeRecord, int maxSharedHistory, int halInputFlags) {
            // Returning ERROR from native setup leaves the AudioRecord uninitialised, as a refused
            // or busy microphone does.
            return AudioRecord.ERROR;
        }
    }

    @Test
    @Config(shadows = RefusedMicrophone.class)
    public void refusedMicrophoneEndsTheRecordingWithoutACrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread, including the recording thread, are collected
        // instead of ending the run; the host handler is restored afterwards.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            start();
            meter.microphoneInput.stop();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        assertEquals(List.of(), crashes);
        assertEquals(AudioRecord.STATE_UNINITIALIZED, meter.microphoneInput.recorder.getState());
    }

    @Test
    public void frameIsLaidOutFromTheCanvasAndDrawn() throws Exception {
        start();
        showSurface();
        rms = 1000;
        run(2500);
        assertTrue(meter.angleScale > 0);
        // The needle target is -(70 - current) * angleScale / 70; at 65 dB that is -5/70, or
        // -angleScale/14.
        assertEquals(-(70 - Integer.parseInt(meter.currentText)) * meter.angleScale / 70f, meter.targetAngle, 0.001);
    }

    @Test
    public void resetClearsMinAndMaxThenTakesNewReadingsAfterHalfASecond() throws Exception {
        rms = 1000;
        start();
        showSurface();
        run(2500);
        assertEquals("45", meter.minText);

        tapReset();
        // A reset sets min to Integer.MAX_VALUE and max to Integer.MIN_VALUE, so any later reading
        // replaces both.
        assertEquals(Integer.MAX_VALUE, meter.minDb);
        assertEquals(Integer.MIN_VALUE, meter.maxDb);
        run(200);
        // 200 ms after the reset, no reading has yet been taken; by 800 ms both min and max hold
        // the tone's value.
        assertEquals(Integer.MAX_VALUE, meter.minDb);
        run(600);
        assertEquals(TONE_DB, meter.minDb);
        assertEquals(TONE_DB, meter.maxDb);
    }

    @Test
    public void calibrationStaysWithinThirtyAndApplyPersists() throws Exception {
        start();
        showSurface();
        tapCalibration();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("0 + 0 = 0dB", meter.calibFunctionView.getText().toString());

        // 31 taps stop at 30, the last one ignored, and the plus button is disabled. With a 0 dB
        // reading the preview shows "0 + 30 = 30dB".
        for (int i = 0; i < 31; i++) {
            meter.calibPlusButton.performClick();
        }
        assertEquals(30, meter.calibValue);
        assertFalse(meter.calibPlusButton.isEnabled());
        assertEquals("0 + 30 = 30dB", meter.calibFunctionView.getText().toString());
        // The positive button keeps 30 as the calibration and stores it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        tapCalibration();
        // 61 taps go from 30 down to -30 in 60 steps, and the last tap is ignored. The minus
        // button ends disabled and plus is enabled again. The preview total shows 0, not -30.
        for (int i = 0; i < 61; i++) {
            meter.calibMinusButton.performClick();
        }
        assertEquals(-30, meter.calibValue);
        assertFalse(meter.calibMinusButton.isEnabled());
        assertTrue(meter.calibPlusButton.isEnabled());
        assertEquals("0 - 30 = 0dB", meter.calibFunctionView.getText().toString());
        // The negative button discards the change, so the value stored before, 30, is restored.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, meter.calibValue);

        // A fresh activity reads 30 in create, so the value applied earlier survives into a new
        // instance.
        assertEquals(30, Robolectric.buildActivity(MainActivity.class).create().get().calibValue);
    }

    @Test
    public void calibrationPreviewFollowsTheMicrophone() throws Exception {
        start();
        meter.showCalibDialog();
        assertEquals("0 + 0 = 0dB", meter.calibFunctionView.getText().toString());
        rms = 1000;
        run(2500);
        // While the dialog is open, the preview's first term tracks the live reading.
        assertEquals(TONE_DB + " + 0 = " + TONE_DB + "dB", meter.calibFunctionView.getText().toString());
    }

    @Test
    public void infoOpensAndTheTimedPromptStopsOnceRated() throws Exception {
        start();
        showSurface();
        tapInfo();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.info),
                shadowOf(info).getMessage().toString());
        info.dismiss();

        // Not while the calibration dialog shows.
        meter.showCalibDialog();
        Field resumedAt = MainActivity.class.getDeclaredField("resumedAt");
        resumedAt.setAccessible(true);
        // Moving resumedAt 31 s back makes the timed rate prompt due at once.
        resumedAt.setLong(meter, System.currentTimeMillis() - 31000);
        run(300);
        // The prompt waits while the calibration dialog is showing and appears within 300 ms of
        // that dialog closing.
        assertTrue(meter.calibDialog.isShowing());
        meter.calibDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run(300);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(meter.calibDialog, prompt);
        assertTrue(prompt.isShowing());

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the user rates, a pause and resume leaves showRateDialog false, so the prompt is
        // not armed again.
        controller.pause().resume();
        assertFalse(meter.showRateDialog);
    }

    @Test
    public void backOpensHomeThroughTheInterstitialWhenOnline() throws Exception {
        start();
        meter.onBackPressed();
        // Online, back shows the interstitial, and its close callback opens HomeActivity and
        // finishes the meter.
        assertTrue(logged("onAdClosed", "onAdClosed"));
        assertEquals(HomeActivity.class.getName(), shadowOf(meter).getNextStartedActivity().getComponent().getClassName());
        assertTrue(meter.isFinishing());

        controller.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        start();
        meter.onBackPressed();
        // Offline, the interstitial reports itself loaded but is not shown; back goes straight to
        // HomeActivity.
        assertTrue(meter.mInterstitialAd.isLoaded());
        assertEquals(HomeActivity.class.getName(), shadowOf(meter).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void levelsReachTheWatchUntilStopped() throws Exception {
        rms = 1000;
        start();
        run(2500);
        String last = ShadowLog.getLogsForTag("Wearable").get(ShadowLog.getLogsForTag("Wearable").size() - 1).msg;
        // The latest line logged under "Wearable" carries the path and the three levels: current
        // and max at 65 and min at 45.
        assertEquals("/levels {current=" + TONE_DB + ", max=" + TONE_DB + ", min=45}", last);

        controller.pause().stop();
        controller = null;
        int sent = ShadowLog.getLogsForTag("Wearable").size();
        for (int i = 0; i < 5; i++) {
            // After pause and stop, samples at full scale still reach the meter, but no further
            // levels are logged under "Wearable".
            meter.onAudioSamples(new short[]{30000, -30000});
            run(300);
        }
        assertEquals(sent, ShadowLog.getLogsForTag("Wearable").size());
    }
}
