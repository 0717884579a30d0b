/*
 * Runs a sound level meter on a full-screen SurfaceView. Audio buffers passed to onAudioSamples
 * become a smoothed RMS level in dB, and updateLevels turns it into the current, minimum and
 * maximum readings, a pointer angle and a scrolling label index. A RenderThread started in
 * surfaceCreated draws those fields about every 35 ms and loads its bitmaps and layout on the
 * first frame of each surface. The render thread, the UI thread and the audio callback all share
 * these fields. Touches on the reset, calibrate and info areas open legacy managed dialogs, and
 * the calibration offset is kept in Shared under CALIB_VALUE. Banner and interstitial ads are
 * loaded in onCreate, and leaving with Back goes to HomeActivity, after the interstitial when one
 * is loaded.
 */
package com.belririo.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belririo.app.util.ClsComman;
import com.belririo.app.util.SharePrefrClass;

public class MainActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Picks the banner unit id from SharePrefrClass when isContains() is true and from ClsComman
     * otherwise, loads it and adds it to rlAdContainer. It reads sharePrefrClass and
     * rlAdContainer, so onCreate must set both first. Each call adds one more AdView to the
     * container.
     */
    public void bindAdvertisement() {
        mAdView = new AdView(getApplicationContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        Log.e("Check", " Check " + sharePrefrClass.isContains());
        if (sharePrefrClass.isContains()) {
            mAdView.setAdUnitId(sharePrefrClass.getAdvBannerId());
        } else {
            mAdView.setAdUnitId(ClsComman.ADV_BANNER_ID);
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.app_name) + " Banner");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name) + " Banner");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name) + " Banner");
                // Logs the banner click-out under the ADD_TO_CART event, with item id, name and
                // content type all set to the app name plus " Banner".
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
            }
        });
        // Builds a plain request, while the interstitial takes its request from
        // ClsComman.GetAdRequest().
        AdRequest adRequestFull = new AdRequest.Builder().build();
        mAdView.loadAd(adRequestFull);
        rlAdContainer.addView(mAdView);
    }

    /**
     * Loads an interstitial whose unit id is chosen the same way as the banner's. Its close
     * handler opens HomeActivity and finishes this activity, which completes the Back flow once
     * onBackPressed has shown the ad.
     */
    private void setupInterstialAd() {
        mInterstitialAd = new InterstitialAd(this);
        if (sharePrefrClass.isContains()) {
            mInterstitialAd.setAdUnitId(sharePrefrClass.getAdvInterId());
        } else {
            mInterstitialAd.setAdUnitId(ClsComman.ADV_INTERSTITIAL_ID);
        }
        AdRequest adRequestFull = ClsComman.GetAdRequest();
        mInterstitialAd.loadAd(adRequestFull);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("onAdLoaded", "onAdLoaded");
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                Log.e("onAdClosed", "onAdClosed");
                super.onAdClosed();
                Intent in = new Intent(MainActivity.this, HomeActivity.class);
                startActivity(in);
                finish();
            }
        });
    }

    FirebaseAnalytics mFirebaseAnalytics;

    private AdView mAdView;
    InterstitialAd mInterstitialAd;
    RelativeLayout rlAdContainer;
    WearableMain wearablemain;
    /**
     * Set in onResume and cleared in onPause. The poll runnable reads it on the main thread.
     */
    boolean resumed = false;
    /**
     * Loop condition of RenderThread. It is volatile so that clearing it in surfaceDestroyed is
     * seen by the drawing thread before join returns.
     */
    volatile boolean threadRunning = true;
    /**
     * Long.MIN_VALUE means no frame time has been recorded yet. The render loop records the first
     * one.
     */
    long lastFrameTime = Long.MIN_VALUE;
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    Thread thread;
    Paint textPaint, bitmapPaint;
    Rect textAreaRect;
    int textSize, lineHeight;
    Rect textBounds = new Rect();
    MicrophoneInput microphoneInput;
    /**
     * Exponential moving average of the per-buffer RMS amplitude. It starts at 0, so the first
     * readings rise gradually.
     */
    double smoothedAmplitude;
    /**
     * With 0.9, each new buffer contributes 10 percent of the smoothed amplitude.
     */
    double smoothingFactor = 0.9;
    /**
     * About 2500 / 31622.8 = 0.0791. Multiplied by sensitivity (about 11.11), this scales
     * amplitude by about 0.878 before the log.
     */
    double micScale = 2500 / Math.pow(10, 4.5);
    double sensitivity = 11.11111111111111;
    /**
     * Code points that decodeKey turns into the key string used by StringXORer.decode in
     * modelMatches.
     */
    private static final int[] xorKey = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * User dB offset, held in -30..30 by the plus and minus handlers. onCreate loads it from
     * CALIB_VALUE, and onAudioSamples reads it live, so a press changes readings before Apply.
     */
    int calibValue = 0;
    Paint bandPaint;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there.
     */
    Handler handler = new Handler();
    /**
     * Time of the last calibration preview refresh, used to refresh it at most every 500 ms.
     */
    private long lastCalibTick = 0;
    /**
     * True between surfaceCreated and surfaceDestroyed. The render loop draws only while it is
     * set, and touches are ignored while it is clear.
     */
    private boolean surfaceReady = false;
    /**
     * Stays null until dialog 1 is first created. updateLevels and drawFrame check it before
     * asking whether it is showing.
     */
    AlertDialog calibDialog;
    StatusPollThread pollThread;
    /**
     * Default passed to deviceCalibBase in onResume to derive micBase.
     */
    private int calibBase = 10;
    /**
     * Loop flag of StatusPollThread. onDestroy clears it before interrupting the thread, so the
     * woken loop exits.
     */
    private volatile boolean pollRunning = true;

    /**
     * Background loop that, every 5 seconds, posts a PollRunnable to the activity's main-thread
     * handler until pollRunning is cleared.
     */
    public class StatusPollThread extends Thread {
        final MainActivity activity;

        public StatusPollThread(MainActivity mainActivity) {
            activity = mainActivity;
        }

        public void run() {
            // The flag is set on entry, so it also stays true if onDestroy cleared it before this
            // thread began running.
            activity.pollRunning = true;
            while (activity.pollRunning) {
                try {
                    // An interrupt from onDestroy ends this sleep with an exception, which is
                    // ignored. The loop then re-checks pollRunning.
                    Thread.sleep(5000L);
                    activity.handler.post(new PollRunnable(this));
                } catch (Exception ignored) {
                } // ignore
            }

        }

        class PollRunnable implements Runnable {
            final StatusPollThread owner;

            PollRunnable(StatusPollThread statuspollthread) {
                owner = statuspollthread;
            }

            public void run() {
                if (owner.activity.resumed) {
                }
            }
        }
    }

    // thread that keeps rendering UI
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public class RenderThread extends Thread {
        final MainActivity activity;

        public RenderThread(MainActivity mainActivity) {
            activity = mainActivity;
        }

        /**
         * Each pass draws one frame while surfaceReady is set, then paces the loop. The first
         * frame after each surface creation also decodes every bitmap and computes all positions
         * from the canvas size.
         */
        public void run() {
            Logger.log("LoopThread in run()");
            while (activity.threadRunning) { // main loop
                Logger.log("IN loop. SurfaceCreated="
                        + activity.surfaceReady);
                if (activity.surfaceReady) {
                    Canvas canvas = null;
                    try {
                        canvas = activity.surfaceHolder.lockCanvas(null);
                        Logger.log("Need to load resources="
                                + (activity.infoPressedBitmap == null));
                        // infoPressedBitmap is assigned near the end of loading, and
                        // surfaceDestroyed clears it. A surface change or a throw earlier in the
                        // inner try leaves it null, so loading runs again on the next frame.
                        if (activity.infoPressedBitmap == null) { // not loaded stuff,
                            // loading
                            Logger.log("Loading resources...");
                            int width = canvas.getWidth();
                            int height = canvas.getHeight();

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            options.inScaled = false;
                            options.inDither = true;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
                                options.inPreferQualityOverSpeed = true;

                            // Gauge bitmaps are decoded unscaled in ARGB_8888, so their pixel
                            // sizes come from the files themselves.
                            gaugeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gauge, options);
                            gaugeSrcRect = new Rect(0, 0, gaugeBitmap.getWidth(),
                                    gaugeBitmap.getHeight());
                            // The gauge spans the full width with its aspect kept and sits at the
                            // bottom. For a 1080 x 1920 canvas and an 800 x 700 bitmap, the height
                            // is 945 and the top is 975.
                            int gaugeHeight = scaledHeight(width, gaugeBitmap);
                            gaugeDstRect = new Rect(0, height - gaugeHeight, width,
                                    height);

                            resetBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.button_reset_idle, options);
                            resetPressedBitmap = BitmapFactory.decodeResource(
                                    getResources(), R.drawable.button_reset_pressed,
                                    options);
                            resetSrcRect = new Rect(0, 0, resetBitmap.getWidth(),
                                    resetBitmap.getHeight());
                            // Uses the same factor that scales the gauge to the canvas width. With
                            // a gauge 800 wide, a reset bitmap 200 wide and a width of 1080, the
                            // button is 270 wide.
                            int resetWidthScaled = (int) (width
                                    / (float) gaugeSrcRect.width() * resetSrcRect
                                    .width());
                            // Button position is given as fractions of the drawn gauge, so it
                            // follows the gauge on any screen size.
                            int resetLeft = gaugeDstRect.left
                                    + (int) (gaugeDstRect.width() * .32125f);
                            int resetTop = gaugeDstRect.top
                                    + (int) (gaugeDstRect.height() * .441505f);
                            resetDstRect = new Rect(resetLeft, resetTop,
                                    resetLeft + resetWidthScaled, resetTop
                                    + scaledHeight(resetWidthScaled, resetBitmap));

                            // The label area runs from the top of the screen to 12.106 percent of
                            // the way into the gauge.
                            textAreaRect = new Rect(0, 0, width, gaugeDstRect.top
                                    + (int) (gaugeDstRect.height() * .12106f));

                            int w = 0;
                            int wi = 0;
                            // Starts at a fifth of the text area height and finds which label is
                            // widest at that size.
                            textSize = textAreaRect.bottom / 5;
                            textPaint.setTextSize(textSize);
                            for (int i = 0; i < dbLabels.length; i++) {
                                textPaint.getTextBounds(dbLabels[i], 0, dbLabels[i].length(),
                                        textBounds);
                                if (textBounds.width() > w) {
                                    w = textBounds.width();
                                    wi = i;
                                }
                            }
                            // Shrinks the size one pixel at a time until the widest label is under
                            // 90 percent of the width. Only that label is re-measured, on the
                            // basis that it stays the widest.
                            if (w > width * .9) {
                                do {
                                    textSize--;
                                    textPaint.setTextSize(textSize);
                                    textPaint.getTextBounds(dbLabels[wi], 0,
                                            dbLabels[wi].length(), textBounds);
                                } while (textBounds.width() >= width * .9);
                            }
                            // Line height is the text size plus the font descent. It is the step
                            // between labels and the height of the red band.
                            lineHeight = textSize
                                    + (int) textPaint.getFontMetrics().descent;
                            // The highlight band covers the third line, from two line heights
                            // down.
                            labelBandY = lineHeight * 2;

                            scrollOffset = -(dbLabels.length - (dbIndex + 2) - 1)
                                    * lineHeight;
                            try {
                                // The blur radius is a quarter of the line height, but at least 1.
                                // A failure here is ignored and the band is drawn unblurred.
                                bandPaint.setMaskFilter(new BlurMaskFilter(Math
                                        .max(1, lineHeight / 4),
                                        BlurMaskFilter.Blur.NORMAL));
                            } catch (
                                    Exception ignored) {
                            }

                            try {
                                // Blue and gold digits are 11 percent of the gauge height, and
                                // white digits 15 percent. FontDrawer also gets a tenth of that
                                // height.
                                int blueTextH = (int) (gaugeHeight * .11f);
                                int whiteTextH = (int) (gaugeHeight * .15f);
                                blueFont = new FontDrawer(BitmapFactory.decodeResource(
                                        getResources(), R.drawable.font_blue, options),
                                        blueFontMap, blueTextH, (int) (blueTextH * .1));
                                goldFont = new FontDrawer(BitmapFactory.decodeResource(
                                        getResources(), R.drawable.font_gold, options),
                                        goldFontMap, blueTextH, (int) (blueTextH * .1));
                                whiteFont = new FontDrawer(BitmapFactory.decodeResource(
                                        getResources(), R.drawable.font_white, options),
                                        whiteFontMap, whiteTextH, (int) (whiteTextH * .1));

                                // The gold maximum uses blueTextY as well, so the minimum and
                                // maximum sit on one line.
                                blueTextY = gaugeDstRect.top + (int) (gaugeHeight * .71f);
                                whiteTextY = gaugeDstRect.top
                                        + (int) (gaugeHeight * .79f);

                                blueTextX = gaugeDstRect.left
                                        + (int) (gaugeDstRect.width() * .198f);
                                goldTextX = gaugeDstRect.left
                                        + (int) (gaugeDstRect.width() * .8125f);

                                pointerBitmap = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.pointer, options);
                                pointerMatrix = new Matrix();
                                // Scales the pointer so its drawn height is 37.131 percent of the
                                // gauge height, keeping its aspect ratio.
                                pointerScale = (int) (gaugeHeight * .37131f)
                                        / (float) pointerBitmap.getHeight();
                                pointerWidth = Math.round(pointerScale
                                        * pointerBitmap.getWidth());
                                pointerHeight = (int) (gaugeHeight * .37131f);
                                // The pointer is centered horizontally, and its bottom edge, the
                                // rotation pivot, is 58.7 percent down the gauge.
                                pointerX = (width - pointerWidth) / 2;
                                pointerY = gaugeDstRect.top
                                        + (int) (gaugeHeight * .5869786f) - pointerHeight;

                                float gaugeLeftRealX = gaugeDstRect.left
                                        + gaugeOriginRatio[0] * gaugeDstRect
                                        .width();
                                // The angle in degrees between vertical and the line from the
                                // pivot to the gauge's left origin point. updateLevels uses it as
                                // the pointer angle for 0 dB, mirrored for 140 dB.
                                angleScale = (float) Math.toDegrees(Math.atan((width / 2
                                        - gaugeLeftRealX)
                                        / (gaugeDstRect.top
                                        + (gaugeHeight * 0.5869786f) - (gaugeDstRect.top + (gaugeHeight * gaugeOriginRatio[1])))));
                                guageLineBitmap = BitmapFactory.decodeResource(
                                        getResources(), R.drawable.guage_line, options);
                                guageLineSrcRect = new Rect(0, 0,
                                        guageLineBitmap.getWidth(),
                                        guageLineBitmap.getHeight());

                                // Top-left corner of the coloured gauge-line overlay, placed by
                                // pointerOriginRatio.
                                point = new Point(gaugeDstRect.left
                                        + (int) (pointerOriginRatio[0] * gaugeDstRect
                                        .width()), gaugeDstRect.top
                                        + (int) (pointerOriginRatio[1] * gaugeDstRect
                                        .height()));
                                // Since gaugeDstRect.left is 0, w1 is 71.25 percent of the canvas
                                // width.
                                int w1 = gaugeDstRect.left
                                        + (int) (gaugeDstRect.width() * 0.712500f);
                                guageLineDstRect = new Rect(point.x, point.y, point.x + w1,
                                        point.y + scaledHeight(w1, guageLineBitmap));

                                calibBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calibration, options);
                                calibPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.calibration_pressed, options);
                                calibSrcRect = new Rect(0, 0, calibBitmap.getWidth(), calibBitmap.getHeight());

                                int buttonX = gaugeDstRect.left + (int) (gaugeDstRect.width() * calibButtonRatio[0]);
                                int buttonY = gaugeDstRect.top + (int) (gaugeDstRect.height() * calibButtonRatio[1]);
                                // The calibrate button is 13.75 percent of the gauge width, and
                                // its height comes from the bitmap's aspect ratio.
                                int buttonWidth = (int) (gaugeDstRect.width() * 0.137500f);
                                calibDstRect = new Rect(buttonX, buttonY, buttonX + buttonWidth, buttonY + scaledHeight(buttonWidth, calibBitmap));

                                infoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.info, options);
                                infoPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.info_pressed, options);
                                infoSrcRect = new Rect(0, 0, infoBitmap.getWidth(), infoBitmap.getHeight());

                                buttonX = gaugeDstRect.left + (int) (gaugeDstRect.width() * infoButtonRatio[0]);
                                buttonY = gaugeDstRect.top + (int) (gaugeDstRect.height() * infoButtonRatio[1]);
                                // The info button is 15.125 percent of the gauge width, placed by
                                // infoButtonRatio.
                                buttonWidth = (int) (gaugeDstRect.width() * 0.151250f);
                                infoDstRect = new Rect(buttonX, buttonY, buttonX + buttonWidth, buttonY + scaledHeight(buttonWidth, infoBitmap));
                                Logger.log("Loading resources ended...");

                            } catch (
                                    Throwable ignored) {
                            }
                        }

                        if (canvas != null) {
                            // Draws while holding the holder's monitor. Every field drawFrame
                            // reads must already have been loaded above.
                            synchronized (activity.surfaceHolder) {
                                activity.drawFrame(canvas);
                            }
                        }

                        // lockCanvas can return null when the surface is not valid. Only a locked
                        // canvas may be posted back.
                        if (canvas != null) {
                            activity.surfaceHolder.unlockCanvasAndPost(canvas);
                        }

                    } catch (
                            Throwable e) {
                    }
                }

                // Aims for one frame per 35 ms. For example, 20 ms after lastFrameTime it sleeps
                // 15 ms. At 35 ms or more it sleeps 5 ms on Android M and later, and does not
                // sleep on earlier versions.
                long now = System.currentTimeMillis();
                if (lastFrameTime == Long.MIN_VALUE)
                    lastFrameTime = now;
                else {
                    long dt = now - lastFrameTime;
                    if (dt < 35) {
                        try {
                            sleep(35 - (now - lastFrameTime));
                        } catch (InterruptedException ignored) {
                        }
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        try {
                            sleep(5);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }

            }
        }
    }

    /**
     * Top y of the red band behind the current label.
     */
    private int labelBandY;
    private Bitmap calibBitmap, calibPressedBitmap, guageLineBitmap;
    private Rect calibSrcRect, calibDstRect, guageLineSrcRect, guageLineDstRect;
    private Bitmap infoBitmap, infoPressedBitmap;
    private Rect infoSrcRect, infoDstRect;
    /**
     * Set in onResume unless RATE is stored. drawFrame clears it when it posts the dialog, so at
     * most one post follows each resume.
     */
    boolean showRateDialog;
    /**
     * Start of the 30-second wait before drawFrame shows the rate dialog.
     */
    private long resumedAt;
    /**
     * Fourteen labels, 10 to 140 dB in steps of 10, so index i stands for (i + 1) * 10 dB.
     * drawFrame draws them in reverse, with the loudest at the top.
     */
    private static final String[] dbLabels = new String[]{
            "10dB - Breathing", //
            "20dB - Rustling leaves", //
            "30dB - Whisper", //
            "40dB - Quiet library", //
            "50dB - Moderate rainfall", //
            "60dB - Normal conversation", //
            "70dB - Vacuum cleaner", //
            "80dB - Food blender", //
            "90dB - Power tools", //
            "100dB - Motorcycle", //
            "110dB - Rock concert", //
            "120dB - Chain saw", //
            "130dB - Jet takeoff (100m away)", //
            "140dB - Shotgun", //
    };
    private Bitmap gaugeBitmap, pointerBitmap;
    private Rect gaugeSrcRect, gaugeDstRect;
    int pointerWidth, pointerHeight;
    float pointerScale, angleScale;

    Path path = new Path();
    Matrix pointerMatrix;
    FontDrawer blueFont, goldFont, whiteFont;
    /**
     * Each map has ten entries and is passed to FontDrawer together with its matching font bitmap.
     */
    private static final int[] blueFontMap = new int[]{54, 32, 53, 53, 60, 53, 55, 53, 55, 54};
    private static final int[] goldFontMap = new int[]{54, 32, 52, 54, 60, 53, 54, 53, 55, 54};
    private static final int[] whiteFontMap = new int[]{54, 32, 52, 53, 60, 53, 54, 54, 55, 53};
    /**
     * dbIndex selects the label to bring into the band. scrollOffset is the current vertical shift
     * of the label list, eased toward its target each frame.
     */
    int dbIndex, scrollOffset;
    Point point;
    // pointer rotates, this is the degrees I used for last time during smoothing
    float displayedAngle = Float.MIN_VALUE;
    String currentText = "";
    // offset points on the gauge, as fractions of the gauge bitmap size

    private static final float gaugeOriginRatio[] = {.13f, .38351983f};
    private static final float pointerOriginRatio[] = {.14375f, .24821973f};
    /**
     * Times of the last min, max and displayed-value updates. Each throttles its value to one
     * change per 250 ms.
     */
    long lastMinTime, lastMaxTime, lastValueTime;
    private static final float calibButtonRatio[] = new float[]{.841250f, .8453713f};
    private static final float infoButtonRatio[] = new float[]{.013750f, .83926755f};

    /**
     * MAX_VALUE and MIN_VALUE mean no reading yet. The first reading above 0 replaces them, and
     * the wearable receives 0 in their place.
     */
    int currentDb, minDb = Integer.MAX_VALUE, maxDb = Integer.MIN_VALUE;
    /**
     * Level before the calibration offset, clamped to 0..140. The calibration preview shows it.
     */
    int rawDb;
    String minText = "", maxText = "";
    float targetAngle;
    /**
     * micBase is set by deviceCalibBase on each resume. The other values are pixel positions
     * computed when resources load.
     */
    int micBase, blueTextY, blueTextX, goldTextX, whiteTextY, pointerY,
            pointerX;
    /**
     * Min and max stop updating for 500 ms after a reset.
     */
    long lastResetTime;
    private Bitmap resetBitmap, resetPressedBitmap;
    private Rect resetSrcRect, resetDstRect;
    /**
     * Set by onTouchEvent on the UI thread and read by drawFrame on the render thread to choose
     * the pressed or idle bitmap.
     */
    boolean calibPressed, infoPressed, resetPressed;
    Shared shared;
    SharePrefrClass sharePrefrClass;
    TextView calibValueView, calibFunctionView;
    Button calibMinusButton, calibPlusButton;

    /**
     * Order matters: the paints and the microphone are created here before any surface callback
     * can start the render thread that uses them. sharePrefrClass and rlAdContainer are set before
     * the two ad setup calls that read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Dithering and a 32-bit window format go with the ARGB_8888 bitmaps decoded in the render
        // thread.
        getWindow().getDecorView().getBackground().setDither(true);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        shared = Shared.getInstance(this);
        // Stores a time one minute in the past under AD_LAST_TIME. In this file it is read only by
        // the log line in resetMinMax.
        shared.putLong("AD_LAST_TIME", System.currentTimeMillis()
                - 60000L);

        calibValue = shared.getInt("CALIB_VALUE", 0);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        textPaint = new Paint();
        textPaint.setTypeface(Typeface.createFromAsset(getAssets(), "DINLight.ttf"));
        textPaint.setColor(Color.WHITE);
        // With center alignment, drawText's x is the middle of each label, so drawFrame passes w /
        // 2.
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setAntiAlias(true);
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        microphoneInput = new MicrophoneInput(this);
        bandPaint = new Paint();
        bandPaint.setColor(0xFFB50000);
        bandPaint.setStyle(Style.FILL);
        bandPaint.setAntiAlias(true);

        // Attached once here. onStart connects it and onStop disconnects it.
        wearablemain = new WearableMain();
        wearablemain.attach(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        sharePrefrClass = new SharePrefrClass(MainActivity.this);
        rlAdContainer = (RelativeLayout) findViewById(R.id.adViewBanner);
        bindAdvertisement();
        setupInterstialAd();

    }

    /**
     * Legacy managed dialogs. Id 1 is calibration, and ids 2 and 3 show the info text, with only
     * id 2 recording the rating choice. Each id is created once and reused, so onPrepareDialog
     * refreshes dialog 1. An unknown id returns null.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View calibView;
        switch (id) {
            case 1:
                LayoutInflater inflater = LayoutInflater.from(this);
                calibView = inflater.inflate(R.layout.calib_layout, null);
                // The calibration views are kept in fields so the plus and minus handlers and
                // updateCalibText can reach them. They are null until dialog 1 is first built.
                calibFunctionView = (TextView) calibView.findViewById(R.id.tv_calibratedFunctionValue);
                calibValueView = (TextView) calibView.findViewById(R.id.tv_calibratedValue);
                calibMinusButton = (Button) calibView.findViewById(R.id.calib_button_minus);
                calibPlusButton = (Button) calibView.findViewById(R.id.calib_button_plus);
                calibValueView.setText(calibValue + "");
                updateCalibText();

                // Not cancelable, so the dialog closes only through Apply, which saves calibValue,
                // or Cancel, which restores the saved value.
                builder.setView(calibView)
                        .setTitle(R.string.calibrate)
                        .setCancelable(false)
                        .setPositiveButton(R.string.apply,
                                new ApplyCalibListener(this))
                        .setNegativeButton(R.string.cancel,
                                new CancelCalibListener(this));
                calibDialog = builder.create();
                dialog = calibDialog;
                break;
            case 2:
            case 3:
                builder.setTitle(R.string.app_name)
                        .setMessage(getResources().getString(R.string.info))
                        .setPositiveButton("OK", id == 2 ? new RateClickListener(this) : null);
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 1:
                updateCalibText();
                calibValueView.setText(calibValue + "");
                calibPlusButton.setEnabled(true);
                calibMinusButton.setEnabled(true);
                break;
        }
    }

    /**
     * The preview is clamped to 0..140 like the meter. Views may only be changed on the main
     * thread, so a call from another thread runs again there.
     */
    private void updateCalibText() {
        // With rawDb 55 and calibValue -3, the preview reads "55 - 3 = 52dB". With rawDb 5 and
        // calibValue -10, the result is clamped: "5 - 10 = 0dB".
        int db = rawDb + calibValue;
        if (db < 0) {
            db = 0;
        } else if (db > 140) {
            db = 140;
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            calibFunctionView.setText(rawDb + (calibValue >= 0 ? " + " + calibValue : " - " + Math.abs(calibValue)) + " = " + db + "dB");
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCalibText();
                }
            });
        }
    }

    /**
     * The plus button is disabled only by the press that would go past 30. At 30, a press makes
     * 31, which is clamped back to 30 and disables the button. Any plus press re-enables minus.
     */
    public void onClickCalibPlus(View view) {
        calibValue++;
        if (calibValue > 30) {
            calibPlusButton.setEnabled(false);
            calibValue = 30;
        } else if (!calibPlusButton.isEnabled()) {
            calibPlusButton.setEnabled(true);
        }
        if (!calibMinusButton.isEnabled()) {
            calibMinusButton.setEnabled(true);
        }
        calibValueView.setText(calibValue + "");
        updateCalibText();
    }

    /**
     * Mirror of the plus handler with the -30 limit: going below it clamps the value and disables
     * minus, and any minus press re-enables plus.
     */
    public void onClickCalibMinus(View view) {
        calibValue--;
        if (calibValue < -30) {
            calibMinusButton.setEnabled(false);
            calibValue = -30;
        } else if (!calibMinusButton.isEnabled()) {
            calibMinusButton.setEnabled(true);
        }
        if (!calibPlusButton.isEnabled()) {
            calibPlusButton.setEnabled(true);
        }
        calibValueView.setText(calibValue + "");
        updateCalibText();
    }

    /**
     * Builds the key string with one char per xorKey entry, in order.
     */
    private static String decodeKey() {
        StringBuilder builder = new StringBuilder();
        for (int i : xorKey) {
            builder.append((char) i);
        }
        return builder.toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
        wearablemain.connect();
    }

    /**
     * Recomputes micBase for this device, starts the microphone and restarts the rate-dialog
     * timer. The poll thread is started only once and keeps running across pauses until onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume");
        resumed = true;
        // For devices with no match, deviceCalibBase turns calibBase (10) into 6.
        micBase = deviceCalibBase(calibBase);
        startMic();
        resumedAt = System.currentTimeMillis();
        showRateDialog = !shared.getBoolean("RATE", false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (pollThread == null) {
                pollThread = new StatusPollThread(MainActivity.this);
                pollThread.start();
            }
        }
        Logger.log("onResume ended");

    }

    /**
     * Stops the microphone, so no samples or level updates arrive while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        stopMic();
    }

    @Override
    protected void onStop() {
        super.onStop();
        wearablemain.disconnect();
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared before the interrupt, so the sleeping poll loop exits when it wakes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            pollRunning = false;
            if (pollThread != null) {
                pollThread.interrupt();
                pollThread = null;
            }
        }
        mAdView.destroy();
        super.onDestroy();
    }

    private void startMic() {
        microphoneInput.start();
    }

    private void stopMic() {
        microphoneInput.stop();
    }

    /**
     * A button is pressed on ACTION_DOWN inside its rect and acts on ACTION_UP inside it. Any
     * event outside a rect clears that button's pressed flag. The rects are null until the render
     * thread has loaded resources, hence the null checks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (surfaceReady) {
            if (resetDstRect != null && resetDstRect.contains((int) x, (int) y)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    resetPressed = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    resetPressed = false;
                    resetMinMax();
                }
            } else
                resetPressed = false;
            if (calibDstRect != null && calibDstRect.contains((int) x, (int) y)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    calibPressed = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    calibPressed = false;
                    showCalibDialog();
                }
            } else
                calibPressed = false;

            if (infoDstRect != null && infoDstRect.contains((int) x, (int) y)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    infoPressed = true;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    infoPressed = false;
                    showInfoDialog();
                }
            } else
                infoPressed = false;

        }
        return false;
    }

    /**
     * Restores the no-reading sentinels, so the next reading above 0 becomes both min and max,
     * after the 500 ms pause set by lastResetTime.
     */
    public void resetMinMax() {
        lastResetTime = System.currentTimeMillis();
        minDb = Integer.MAX_VALUE;
        maxDb = Integer.MIN_VALUE;
        Logger.log("Startapp will fire? "
                + (android.os.Build.VERSION.SDK_INT > 8) + " and "
                + ((System.currentTimeMillis() - shared.getLong("AD_LAST_TIME", 0)) > 120000L));


    }

    public void showCalibDialog() {
        showDialog(1);
    }

    public void showInfoDialog() {
        showDialog(3);
    }

    /**
     * Height for width w at the bitmap's aspect ratio. For w 270 and a 200 x 100 bitmap it returns
     * 135.
     */
    private int scaledHeight(int w, Bitmap bitmap) {
        return (int) (w * (bitmap.getHeight() / (float) bitmap.getWidth()));
    }

    class NoOpRunnable implements Runnable {

        final MainActivity activity;

        NoOpRunnable(MainActivity mainActivity) {
            activity = mainActivity;
        }

        public void run() {

        }
    }

    /**
     * Only persists the value. The live offset was already applied by the plus and minus presses.
     */
    class ApplyCalibListener implements DialogInterface.OnClickListener {
        final MainActivity activity;

        ApplyCalibListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        public void onClick(DialogInterface dialoginterface, int i) {
            activity.shared.putInt("CALIB_VALUE", activity.calibValue);
        }
    }

    class CancelCalibListener implements DialogInterface.OnClickListener {
        final MainActivity activity;

        CancelCalibListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public void onClick(DialogInterface dialoginterface, int i) {
            activity.calibValue = shared.getInt("CALIB_VALUE", 0);
        }

    }

    /**
     * drawFrame runs on the render thread, so it posts this to the UI thread to call showDialog.
     */
    class ShowInfoDialogRunnable implements Runnable {
        final MainActivity activity;

        ShowInfoDialogRunnable(MainActivity mainActivity) {
            activity = mainActivity;
        }

        public void run() {
            activity.showDialog(2);
        }
    }

    /**
     * Runs on the render thread with the canvas locked. It eases the labels and pointer toward
     * targets set by updateLevels, draws the gauge layers back to front, and may post the rate
     * dialog.
     */
    public void drawFrame(Canvas canvas) {
        canvas.drawColor(0xFF1D1D1D);
        int w = canvas.getWidth(), h = canvas.getHeight();
        int i;
        // Target offset that puts label dbIndex in the band. It is the same formula used when
        // resources load.
        int dst = -(dbLabels.length - (dbIndex + 2) - 1) * lineHeight;
        // scroll the digits text
        if (scrollOffset > dst) {
            // Moves 20 percent of the remaining distance per frame, but at least 1 px. From 0
            // toward -100 the offset goes to -20, then -36, then -48.
            scrollOffset -= Math
                    .max(1, (int) ((scrollOffset - dst) * .2));
        } else if (scrollOffset < dst) {
            scrollOffset += Math.max(1,
                    (int) ((dst - scrollOffset) * .2));
        }

        // The band is drawn before the labels, so the current label's text appears over it.
        canvas.drawRect(0, labelBandY, w, labelBandY + lineHeight,
                bandPaint);
        canvas.save();
        canvas.translate(0, scrollOffset);
        // dst is reused as the running y. Label i lands at (13 - i) line heights before the scroll
        // translation.
        for (i = dbLabels.length - 1, dst = 0; i >= 0; i--, dst += lineHeight) {
            textPaint.getTextBounds(dbLabels[i], 0, dbLabels[i].length(), textBounds);
            // Subtracting textBounds.top puts the top of the glyphs at dst, and adding the descent
            // keeps them inside the line.
            canvas.drawText(dbLabels[i], w / 2, dst - textBounds.top
                    + (int) textPaint.getFontMetrics().descent, textPaint);
        }
        canvas.restore();
        canvas.drawBitmap(gaugeBitmap, gaugeSrcRect, gaugeDstRect, bitmapPaint);

        canvas.drawBitmap(resetPressed ? resetPressedBitmap : resetBitmap, resetSrcRect, resetDstRect, bitmapPaint);
        // Each frame covers half the remaining angle. From 0 toward 10 the angle goes 5, 7.5,
        // 8.75. The clamps stop it from passing the target.
        if (targetAngle > displayedAngle) {
            displayedAngle += (targetAngle - displayedAngle) * 0.5;
            if (displayedAngle > targetAngle) {
                displayedAngle = targetAngle;
            }
        } else if (targetAngle < displayedAngle) {
            displayedAngle -= (displayedAngle - targetAngle) * 0.5;
            if (displayedAngle < targetAngle) {
                displayedAngle = targetAngle;
            }
        }

        int pivotX = pointerX + (pointerWidth / 2);
        int yPos = pointerY + pointerHeight;
        path.reset();
        path.moveTo(0, h);// left-bottom corner
        path.lineTo(pivotX, yPos);//1st corner
        // Subtracting 90 makes 0 degrees point straight up from the pivot. The far point is h
        // pixels away along the pointer. The polygon runs from the bottom-left corner to the
        // pivot, along the pointer, then to the top-left corner, so the gauge-line overlay shows
        // only to the left of the pointer.
        path.lineTo((float) (pivotX + Math.cos(Math.toRadians(displayedAngle - 90)) * h),
                (float) (yPos + Math.sin(Math.toRadians(displayedAngle - 90)) * h));//3rd corner
        path.lineTo(0, 0);// left-top corner
        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(guageLineBitmap, guageLineSrcRect, guageLineDstRect, bitmapPaint);
        canvas.restore();
        // Scale first, then move to the pointer position, then rotate about the pivot in screen
        // coordinates, which is the bottom center of the drawn pointer.
        pointerMatrix.reset();
        pointerMatrix.postScale(pointerScale, pointerScale);
        pointerMatrix.postTranslate(pointerX, pointerY);
        pointerMatrix.postRotate(displayedAngle, pointerX + (pointerWidth / 2),
                pointerY + pointerHeight);
        canvas.drawBitmap(pointerBitmap, pointerMatrix, bitmapPaint);

        blueFont.drawText(canvas, minText, blueTextX, blueTextY, Align.CENTER);
        goldFont.drawText(canvas, maxText, goldTextX, blueTextY, Align.CENTER);
        // gaugeDstRect.left is 0, so the current value is centered on the screen.
        whiteFont.drawText(canvas, currentText, w / 2 + (gaugeDstRect.left),
                whiteTextY, Align.CENTER);
        canvas.drawBitmap(calibPressed ? calibPressedBitmap : calibBitmap, calibSrcRect, calibDstRect, bitmapPaint);
        canvas.drawBitmap(infoPressed ? infoPressedBitmap : infoBitmap, infoSrcRect, infoDstRect, bitmapPaint);
        // Shown once per resume after 30 seconds, only while RATE is unset and the calibration
        // dialog is not showing. The flag is cleared first, so later frames do not post it again.
        if (showRateDialog && System.currentTimeMillis() - resumedAt > 30000 && (calibDialog == null || !calibDialog.isShowing())) {
            showRateDialog = false;
            runOnUiThread(new ShowInfoDialogRunnable(this));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.log("surfaceCreated.");
        if (thread == null) {
            threadRunning = true;
            thread = new RenderThread(this);
            thread.start();
        }
        surfaceReady = true;
        synchronized (thread) {
            thread.notify();
        }
        Logger.log("surfaceCreated ended");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (thread != null) {
            boolean retry = true;
            threadRunning = false;
            while (retry) {
                try {
                    Logger.log("surfaceDestroyed. Trying to kill");
                    thread.join(); // soft kill it
                    Logger.log("surfaceDestroyed. OK");
                    retry = false;
                } catch (InterruptedException ignored) {
                }
            }
            thread = null;
        }

        infoPressedBitmap = null;
        infoBitmap = null;
        guageLineBitmap = null;
        calibPressedBitmap = null;
        calibBitmap = null;
        pointerBitmap = null;
        gaugeBitmap = null;
        resetPressedBitmap = null;
        resetBitmap = null;
    }


    /**
     * normalized is the calibrated level and normalizedRaw the uncalibrated one, both already
     * clamped to 0..140. This runs on whichever thread delivers audio samples.
     */
    private void updateLevels(double normalized, double normalizedRaw) {
        boolean triggerUI = false;

        int newDb = (int) Math.round(normalized);
        if (newDb != currentDb) {
            // The displayed number and the pointer target change at most every 250 ms. currentDb
            // itself is updated on every call.
            if ((System.currentTimeMillis() - lastValueTime) > 250L) {
                lastValueTime = System.currentTimeMillis();
                triggerUI = true;
                currentText = "" + (newDb);
                // 70 dB gives 0 degrees (straight up), 0 dB gives -angleScale, 140 dB gives
                // +angleScale, and 35 dB gives -angleScale / 2.
                targetAngle = -((float) (70 - (newDb)) * angleScale)
                        / 70f;
                if (displayedAngle == Float.MIN_VALUE) {
                    displayedAngle = targetAngle;
                }
            }
        }

        currentDb = newDb;
        rawDb = (int) Math.round(normalizedRaw);

        if (System.currentTimeMillis() - lastResetTime > 500) {
            // A reading of 0, the floor of the clamp, never becomes the minimum.
            if ((minDb > (currentDb)) && (currentDb) > 0) {
                if ((System.currentTimeMillis() - lastMinTime) > 250L) {
                    lastMinTime = System.currentTimeMillis();
                    minDb = (currentDb);
                    minText = "" + (currentDb);
                    triggerUI = true;
                }


            }
            if ((maxDb < (currentDb))) {
                if ((System.currentTimeMillis() - lastMaxTime) > 250L) {
                    lastMaxTime = System.currentTimeMillis();
                    maxDb = (currentDb);
                    maxText = "" + (currentDb);
                    triggerUI = true;
                }

            }
        }
        // Sends only when something visible changed, with 0 in place of an unset min or max.
        if (triggerUI && (wearablemain != null))
            wearablemain
                    .sendLevels(currentDb, maxDb == Integer.MIN_VALUE ? 0
                            : maxDb, minDb == Integer.MAX_VALUE ? 0 : minDb);

        // Rounds to the nearest ten and subtracts one. 64.2 gives 0 + 6 - 1 = 5 (60 dB). 65.5
        // gives 1 + 6 - 1 = 6 (70 dB). 3 gives -1, which is clamped to 0. 140 gives 13.
        dbIndex = Math.min(Math.max(0, (normalized % 10 > 5 ? 1 : 0)
                + ((int) (normalized / 10) - 1)),
                dbLabels.length - 1);
        // While calibration is open, the preview is refreshed at most every 500 ms.
        // updateCalibText reposts itself to the UI thread when called here from another thread.
        if ((calibDialog != null) && (calibDialog.isShowing())) {
            if (System.currentTimeMillis() - lastCalibTick > 500) {
                lastCalibTick = System.currentTimeMillis();
                updateCalibText();
            }
        }
    }

    // computes the sound level from a buffer of samples
    public void onAudioSamples(short[] buffer) {
        // RMS of the buffer. For {3, -4} the sum is 25 and the RMS is sqrt(12.5), about 3.54. Each
        // square is computed in int and fits, since 32768 squared is below Integer.MAX_VALUE. An
        // empty buffer gives 0.0 / 0 = NaN, which then stays in smoothedAmplitude.
        double sum = 0;
        int i;
        for (i = 0; i < buffer.length; i++) {
            sum += buffer[i] * buffer[i];
        }
        double amplitude = Math.sqrt(sum / buffer.length);
        smoothedAmplitude = smoothingFactor * smoothedAmplitude
                + (1.0 - smoothingFactor) * amplitude;

        double amplitudeDb, mappedDb;

        // With a smoothed amplitude of 1000 and micBase 6, this gives 6 + 20 * log10(878.4), about
        // 64.9 dB. At amplitude 0 the log is negative infinity, which both clamps below turn into
        // 0.
        amplitudeDb = micBase + 20.0 * Math.log10(smoothedAmplitude
                * micScale * sensitivity);
        // The offset is applied before amplitudeDb is clamped. For 145 dB with calibration -10,
        // mapped is 135 while the raw value becomes 140.
        mappedDb = calibValue + amplitudeDb;

        if (amplitudeDb < 0) {
            amplitudeDb = 0;
        } else if (amplitudeDb > 140) {
            amplitudeDb = 140;
        }

        if (mappedDb >= 0) {
            if (mappedDb > 140) {
                mappedDb = 140;
            }
        } else {
            mappedDb = 0;
        }
        updateLevels(mappedDb, amplitudeDb);

    }

    /**
     * Each list holds encoded strings that modelMatches decodes with StringXORer and the key
     * before comparing. The list names give the offset deviceCalibBase applies on a match.
     */
    private static final String[] manufacturersGroupA = new String[]{"AA4YHREDAg=="};
    private static final String[] modelsPlus5 = new String[]{"ICw9Qy1YUUE=",
            "IC44PTEjIlk2NTtC",
            "ICg9QylUVE0=",
            "ID89QyhaV0Q=",
            "NDtYJ11dUA==",
            "NDtYJ11YVQ==",
            "ICg9Qy1eVkMo",
            "ICw9Qy1YVkE=",
            "ICg9QzBUXE0=",
            "ID89QyhaVEQ=",
            "ICg9Qy1aUUM=",
            "NDtYJ11eVQ==",
            "ICcjQyFfVEQ=",
            "ICw9QzZYVkQ=",
            "ICcjQyFfUEQ=",
            "NDtYIFNcVQ==",
            "ICg9Qy1eVEM=",
            "ICw9Qy1bVUE=",
            "ICcjQyFfUEQ=",
            "ICcjQyFcU0Q=",
            "ICg9Qy1aVEM=",
            "NDtYIFNdVUQ=",
            "ID89QyhUVUQ=",
            "ICg9QzBVXU0="};
    private static final String[] modelsPlus7 = new String[]{"ICg9QzBUXU0=",
            "ID89QyBaVEQ=",
            "NDtYJ11cVUQ=",
            "NDtYJ11fVEQ=",
            "NDtYJ11eVUE="};
    private static final String[] modelsMinus3 = new String[]{"ICJYKV1fVTI=",
            "ICJYKV1fVT0=",
            "ICJYKV1fVSA=",
            "ICJYKV1fUDI=",
            "ICJYKV1fUD0="};
    private static final String[] modelsMinus1 = new String[]{"NFZFXg=="};
    private static final String[] manufacturersGroupB = new String[]{"Hwg="};
    private static final String[] modelsMinus4 = new String[]{"PyhYKldfVRo="};
    private static final String[] modelsPlus2 = new String[]{"NDtYPVNeXEQi"};
    private static final String[] modelsMinus2 = new String[]{"PCEwTjAiMDct"};
    private static final String[] modelsPlus1 = new String[]{"PyhYK1FcVQ=="};
    private static final String[] modelsPlus3 = new String[]{"PQoNGxc="};

    /**
     * True if any decoded pattern is a substring of value, stopping at the first hit. An empty
     * pattern list gives false. Manufacturer is lowercased by the caller, and model is compared as
     * given.
     */
    private static boolean modelMatches(String value, String[] patterns,
                                        String key) {
        boolean matches = false;

        for (String encoded : patterns) {
            if (value.contains(StringXORer.decode(encoded, key))) {
                matches = true;
                break;
            }
        }

        return matches;
    }

    /**
     * Default result is defaultV - 4. Within a manufacturer group the first matching list wins, so
     * list order decides the offset for a model that matches several. With defaultV 10 and a
     * modelsPlus7 match in group A the result is 17. A modelsMinus4 match gives the same 6 as the
     * default.
     */
    public static int deviceCalibBase(int defaultV) {
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        String model = android.os.Build.MODEL;
        String key = decodeKey();

        int result = defaultV - 4;

        if (modelMatches(manufacturer, manufacturersGroupA, key)) {
            if (modelMatches(model, modelsPlus5, key)) {
                result = defaultV + 5;
            } else if (modelMatches(model, modelsPlus7, key)) {
                result = defaultV + 7;
            } else if (modelMatches(model, modelsMinus3, key)) {
                result = defaultV - 3;
            } else if (modelMatches(model, modelsMinus1, key)) {
                result = defaultV - 1;
            } else if (modelMatches(model, modelsPlus2, key)) {
                result = defaultV + 2;
            } else if (modelMatches(model, modelsPlus3, key)) {
                result = defaultV + 3;
            }
        } else if (modelMatches(manufacturer, manufacturersGroupB, key)) {
            if (modelMatches(model, modelsMinus4, key)) {
                result = defaultV - 4;
            } else if (modelMatches(model, modelsPlus3, key)) {
                result = defaultV + 3;
            }
        } else {
            if (modelMatches(model, modelsMinus2, key)) {
                result = defaultV - 2;
            } else if (modelMatches(model, modelsPlus1, key)) {
                result = defaultV + 1;
            }
        }

        return result;
    }

    public void refreshUi() {
        runOnUiThread(new NoOpRunnable(this)); // posts an empty task to the UI thread
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (ClsComman.isNetworkAvailable(this)) {
            Log.e("1","1");
            if (mInterstitialAd.isLoaded()) {
                Log.e("2","2");
                mInterstitialAd.show();
            } else {
                Intent in = new Intent(this, HomeActivity.class);
                startActivity(in);
                finish();
            }
        } else {
            Intent in = new Intent(this, HomeActivity.class);
            startActivity(in);
            finish();
        }
    }

    /**
     * Stores RATE as true, so onResume leaves showRateDialog false from then on.
     */
    class RateClickListener implements DialogInterface.OnClickListener {
        final MainActivity activity;

        RateClickListener(MainActivity mainActivity) {
            activity = mainActivity;
        }

        public void onClick(DialogInterface dialoginterface, int i) {
            shared.putBoolean("RATE", true);
        }
    }
}
