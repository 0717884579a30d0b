/*
 * Runs the start screen: it initialises ads with stored or default IDs, starts the advertisement
 * service, listens for a locally broadcast device token, and three seconds later sends that token
 * through CheckVersion. A launch from a notification opens the notification's link and reports its
 * ID to MyService. The start button opens MainActivity once microphone permission is granted. The
 * more button, shown only after a fixed cut-off date, opens a bottom sheet that getHomeAppData
 * fills and AppListAdapter renders, where a tap opens the app's store page through shareApp. Back
 * asks the user to rate the app or leave.
 */
package com.belririo.app;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.belririo.app.util.AdverticementAPICallingService;
import com.belririo.app.util.ClsComman;
import com.belririo.app.util.MyService;
import com.belririo.app.util.SharePrefrClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tags the microphone request so onRequestPermissionsResult can recognise its answer.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    AppListAdapter adapterApp;
    /**
     * Points at the most recently opened sheet; callHomeScreenDataApp and getHomeAppData dismiss
     * or fill this one.
     */
    BottomSheetDialog bottomSheetDialog;
    GridLayoutManager gLayout;
    Intent in;
    RecyclerView mListViewbottomSheet;
    AdView mAdView;
    LinearLayout startLayout;
    LinearLayout moreLayout;
    SharePrefrClass sharePrefrClass;
    /**
     * Replaced by getHomeAppData in the background and read by its onPostExecute on the main
     * thread; starts as an empty array.
     */
    JSONArray AppJsonArray = new JSONArray();
    RelativeLayout rlAdContainer, progress_containerAppList;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Device token written by tokenReceiver and read by the delayed CheckVersion call.
     */
    String regid="";
    /**
     * Cut-off compared with today in onCreate to decide whether moreLayout shows; it must match
     * the dd/MM/yyyy pattern used there, or the ParseException leaves the visibility unchanged.
     */
    String date = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        startLayout = (LinearLayout) findViewById(R.id.startLayout);
        moreLayout = (LinearLayout) findViewById(R.id.moreLayout);

        startLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        date="15/01/2018";
        sharePrefrClass = new SharePrefrClass(getApplicationContext());
        // Ad IDs kept in SharePrefrClass take precedence over the ClsComman defaults;
        // bindAdvertisement makes the same choice for the banner unit.
        if (sharePrefrClass.isContains()) {
            MobileAds.initialize(this, sharePrefrClass.getAdvAppId());
        } else {
            MobileAds.initialize(this, ClsComman.ADV_APP_ID);
        }

        Intent ii = new Intent(this, AdverticementAPICallingService.class);
        startService(ii);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        rlAdContainer = (RelativeLayout) findViewById(R.id.adViewBanner);
        // bindAdvertisement reads sharePrefrClass and rlAdContainer, so it has to run after both
        // are assigned.
        bindAdvertisement();

        // The token arrives as a local broadcast with action tokenReceiver; the receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                new IntentFilter("tokenReceiver"));



        Intent intent = getIntent();
        // A launch from a notification carries From set to NotiticationPage and the notification
        // itself as a JSON string in NotificationJSONObject.
        if (intent != null && intent.hasExtra("From")) {

            if (intent.getStringExtra("From").equals("NotiticationPage")) {


                try {
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("NotificationJSONObject"));

                    // A missing AppURL or NotificationID key throws JSONException, which the catch
                    // below logs, so nothing is opened or reported past that point.
                    if (!jsonObject.getString("AppURL").equals("")) {

                        // Store links are reduced to their package name: for details?id=a.b&hl=en,
                        // splitting on = gives a.b&hl=en and splitting on & leaves a.b. Other
                        // non-empty URLs open in whatever app handles them.
                        if (jsonObject.getString("AppURL").contains("play.google.com")) {
                            String strings[] = (jsonObject.getString("AppURL").split("=")[1].split("&"));
                            shareApp(strings[0]);
                        } else {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(jsonObject.getString("AppURL")));
                            startActivity(i);
                        }
                    }

                    // The notification ID is reported with type Notification whether or not AppURL
                    // was empty.
                    Intent i = new Intent(HomeActivity.this, MyService.class);
                    i.putExtra("KEY1", jsonObject.getString("NotificationID"));
                    i.putExtra("type", "Notification");
                    startService(i);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }



        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        try {
            Date endDate = formatter.parse(date);

            Date startDate = new Date();
            // Formatting today and parsing it back drops the time of day, so the comparison below
            // works in whole days: on the cut-off day itself the two dates are equal and the entry
            // stays hidden.
            String currentDate=formatter.format(startDate);
            startDate=formatter.parse(currentDate);

            // Show the "more" entry only once the fixed date has passed
            if(endDate.compareTo(startDate) < 0){

                moreLayout.setVisibility(View.VISIBLE);

            }else{
                moreLayout.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }



        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(ContextCompat.getDrawable(this, R.mipmap.ic_launcher))
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();
        // The image loader is initialised here, before AppListAdapter calls displayImage; the
        // adapter passes its own options for each image.
        ImageLoader.getInstance().init(config);

        callHomeScreenData();

    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.startLayout:


                // Without microphone permission the click only asks for it;
                // onRequestPermissionsResult does not open MainActivity, so the user clicks again
                // after granting.
                if (!checkPermission()) {
                    requestPermission();
                    break;
                }




                in = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(in);
                // Finishing removes the home screen from the back stack, so leaving MainActivity
                // does not return here.
                finish();
                break;
            case R.id.moreLayout:
                // A new dialog, list and progress view are built on each click, and the fields
                // then point at this newest sheet for getHomeAppData to fill.
                bottomSheetDialog = new BottomSheetDialog(this);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_app_list);
                mListViewbottomSheet = (RecyclerView) bottomSheetDialog.findViewById(R.id.mListViewbottomSheet);
                progress_containerAppList = (RelativeLayout) bottomSheetDialog.findViewById(R.id.progress_containerAppList);
                gLayout = new GridLayoutManager(this, 3);
                mListViewbottomSheet.setLayoutManager(gLayout);
                bottomSheetDialog.show();
                callHomeScreenDataApp();
                break;
            default:
                break;
        }
    }
    /**
     * Only RECORD_AUDIO is checked, the one permission the start button depends on.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO);
       return result== PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermission() {

        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    // Only the first result is read, since the request asks for RECORD_AUDIO
                    // alone.
                    boolean audioAccepted = grantResults[0]==PackageManager.PERMISSION_GRANTED;
                    if (!audioAccepted) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // After a denial the request is repeated at once while the system
                            // still offers a rationale; once the user chooses not to be asked
                            // again this returns false and nothing more happens.
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO)) {
                                requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO},
                                        PERMISSION_REQUEST_CODE);
                            }
                        }
                    }
                }
                break;
        }
    }
    /**
     * Opens the store page for the given package name, on the web if no app handles the market
     * scheme.
     */
    public void shareApp(final String packageName) {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName)));
        }

    }

    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each broadcast overwrites regid; a broadcast without the token extra sets it to
            // null.
            regid = intent.getStringExtra("token");
        }
    };

    private boolean isInternetAvailable() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // No active network yields null and counts as offline; a network that is still connecting
        // counts as online.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();

    }

    /**
     * Relies on the sheet views set up by the moreLayout click; when offline the sheet is
     * dismissed straight away and no request is made.
     */
    public void callHomeScreenDataApp() {
        if (isInternetAvailable()) {

            Log.e("Netowrk available", "available");
            try {
                progress_containerAppList.setVisibility(View.VISIBLE);
                // The arguments go unchanged to ClsComman.CallWebserviceApps; the spinner shown
                // here is hidden again by every outcome of getHomeAppData.
                new getHomeAppData().execute("getAPPList", "AppID", "302");

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            bottomSheetDialog.dismiss();
            progress_containerAppList.setVisibility(View.GONE);
        }
    }

    public void callHomeScreenData() {
        if (isInternetAvailable()) {
            // Runs only if a network is available at creation. The task fires after 3000 ms and
            // reads regid at that moment, so it sends whatever token tokenReceiver stored by then,
            // or the initial value if none arrived.
            final int SPLASH_TIME_OUT = 3000;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new CheckVersion().execute("InsertDeviceID",
                            "DeviceID", regid,
                            "DeviceType", "Android",
                            "AppID", "302"
                    );

                }
            }, SPLASH_TIME_OUT);
        }

    }
    /**
     * Builds the banner in code with the application context and adds it to rlAdContainer;
     * onDestroy calls destroy on the same mAdView.
     */
    public void bindAdvertisement() {
        mAdView = new AdView(this.getApplicationContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        Log.e("Check", " Check " + sharePrefrClass.isContains());

        if(sharePrefrClass.isContains()){
            mAdView.setAdUnitId(sharePrefrClass.getAdvBannerId());
        }else{
            mAdView.setAdUnitId(ClsComman.ADV_BANNER_ID);
        }
        // When an ad click leaves the app, a Firebase event is logged carrying the app name plus "
        // Banner" in all three parameters.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                Bundle bundle = new Bundle();


                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getResources().getString(R.string.app_name) + " Banner");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getResources().getString(R.string.app_name) + " Banner");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getResources().getString(R.string.app_name) + " Banner");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
            }
        });

        mAdView.loadAd(ClsComman.GetAdRequest());
        rlAdContainer.addView(mAdView);
    }
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        // Releases the banner created in bindAdvertisement before the activity goes away.
        mAdView.destroy();
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; the exit dialog decides.
        ExitAlertDialogBox();
    }
    public void ExitAlertDialogBox() {
        // Later closes the dialog and finishes the activity; Rate opens the store page and keeps
        // this activity open.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Like " + getResources().getString(R.string.app_name) + "\n Please share it with your friends.")
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                }).setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rateApp();
                dialog.cancel();
            }
        }).show();
    }
    public void rateApp() {
        try {

            // If no store app takes this launch, the catch opens the store's web page for this
            // package instead.
            startActivity(rateIntentForUrl("market://details"));

        } catch (Exception e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }
    /**
     * InlinedApi is suppressed because FLAG_ACTIVITY_NEW_DOCUMENT is only used behind the Lollipop
     * check below.
     */
    @SuppressLint("InlinedApi")
    private Intent rateIntentForUrl(String url) {
        Log.e("rateIntentForUrl", "" + Uri.parse(String.format("%s?id=%s", url,getPackageName())));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // NO_HISTORY keeps the store page out of the history once the user leaves it, and
        // MULTIPLE_TASK with NEW_DOCUMENT, or CLEAR_WHEN_TASK_RESET on older releases, opens it
        // separately from this task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }
    /**
     * Sends the device registration in the background and only logs the outcome. A response
     * containing the error marker, a response equal to NetworkException, or any exception counts
     * as failure.
     */
    public class CheckVersion extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;
        String response = "";
        @Override
        protected Boolean doInBackground(String... params) {
            try {

                response = ClsComman.CallWebservice(params);
                Log.d("response", "RESPONSE " + response);
                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                }  else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {

                    noInternet = false;

                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;

            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                Log.e("1","Updated");

            }else{
                Log.e("2","not Updated");

            }


        }

        @Override
        protected void onCancelled() {

        }
        private boolean MyStartActivity(Context c, Intent aIntent) {

            try {
                c.startActivity(aIntent);
                return true;

            } catch (ActivityNotFoundException e) {

                return false;

            }
        }
    }

    // Loads the list of apps shown in the bottom sheet
    public class getHomeAppData extends AsyncTask<String, Void, Boolean> {
        boolean noInternet = false;
        JSONObject ResultJsonObject = new JSONObject();

        @Override
        protected Boolean doInBackground(String... params) {

            try {


                String response = ClsComman.CallWebserviceApps(params);


                if (response.contains("[{'Error':'Error'}]")) {
                    noInternet = true;
                    return false;
                }  else if (response.equals("NetworkException")) {
                    noInternet = true;
                    return false;
                } else {

                    noInternet = false;
                    ResultJsonObject = new JSONObject(response);



                    // An empty Message means the call succeeded and Data holds the app list; a
                    // non-empty Message leaves an empty list, which onPostExecute handles by
                    // closing the sheet.
                    if (ResultJsonObject.getString("Message").equals("")) {



                        AppJsonArray = new JSONArray(ResultJsonObject.getJSONArray("Data").toString());

                    } else {

                        AppJsonArray = new JSONArray();

                    }
                }
            } catch (Exception e) {

                e.printStackTrace();

                return false;

            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A non-empty list fills the grid and an empty one closes the sheet. A failed call
            // hides the spinner and shows a toast only when noInternet was set by the error marker
            // or NetworkException; an exception in doInBackground leaves noInternet false, so no
            // toast appears.
            if (result) {
                if (AppJsonArray.length() > 0) {


                    progress_containerAppList.setVisibility(View.GONE);
                    mListViewbottomSheet.setVisibility(View.VISIBLE);

                    adapterApp = new AppListAdapter(HomeActivity.this,AppJsonArray);
                    mListViewbottomSheet.setAdapter(adapterApp);

                }else{
                    bottomSheetDialog.dismiss();
                }

            } else if (noInternet) {
                progress_containerAppList.setVisibility(View.GONE);
                Toast.makeText(HomeActivity.this, "Internet connection not available. Please try again later.", Toast.LENGTH_SHORT).show();
                return;
            }
            progress_containerAppList.setVisibility(View.GONE);

        }

        @Override
        protected void onCancelled() {
            // A cancelled load still hides the spinner so the sheet does not spin forever.
            progress_containerAppList.setVisibility(View.GONE);
        }
    }


    /**
     * Shows each JSON object of the fetched array as a grid cell with its AppName text and the
     * image at ImagePath, reading the array given at construction on every bind.
     */
    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.MyViewHolder> {

        private Context mContext;
        JSONArray array;

        class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView grid;
            LinearLayout cardView;
            public ImageView imgView;

            public MyViewHolder(View view) {
                super(view);

                grid = (TextView) view.findViewById(R.id.grid_text);
                cardView=(LinearLayout) view.findViewById(R.id.cardView);
                imgView=(ImageView) view.findViewById(R.id.imgView);

            }
        }

        AppListAdapter(Context c, JSONArray apps) {
            mContext = c;
            array = apps;
        }

        @Override
        public AppListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_single_app_list, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AppListAdapter.MyViewHolder holder, final int position) {

            try {

                // The click listeners below capture position as it was at bind time, and each
                // click reads its entry from the array again.
                holder.grid.setText(array.getJSONObject(position).getString("AppName"));
                loadImageHorizontalList(array.getJSONObject(position).getString("ImagePath"),holder.imgView);


                // The image and the card act alike: they open the store page for the package
                // parsed from AppURL, then report AppID to MyService with an empty type, unlike
                // the notification path, which uses type Notification.
                holder.imgView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        try {

                            String strings[] = (array.getJSONObject(position).getString("AppURL").split("=")[1].split("&"));
                            shareApp(strings[0]);

                            Intent i = new Intent(HomeActivity.this, MyService.class);
                            i.putExtra("KEY1", array.getJSONObject(position).getString("AppID"));
                            i.putExtra("type", "");
                            startService(i);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

                holder.cardView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        try {

                            String strings[] = (array.getJSONObject(position).getString("AppURL").split("=")[1].split("&"));
                            shareApp(strings[0]);

                            Intent i = new Intent(HomeActivity.this, MyService.class);
                            i.putExtra("KEY1", array.getJSONObject(position).getString("AppID"));
                            i.putExtra("type", "");
                            startService(i);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        public void loadImageHorizontalList(String imgURL, ImageView imgview) {
            try {
                // A null URL clears the image, so a reused holder does not keep the previous app's
                // picture; an empty URL shows the launcher icon instead.
                if (imgURL != null) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.ic_launcher)      //display stub image
                            .showImageForEmptyUri(R.mipmap.ic_launcher)
                            .cacheInMemory(true).cacheOnDisk(true).build();
                    ImageLoader.getInstance().displayImage(imgURL, imgview, options);
                }else{
                    imgview.setImageDrawable(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {


            // Reads the array length on each call, so the count follows the array handed to the
            // constructor.
            return array.length();
        }


    }

}
