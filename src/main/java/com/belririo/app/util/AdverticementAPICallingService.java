/*
 * Runs one background web call per start command and stops itself when that call has finished. The
 * call asks the web service for the app's ad ids. When the answer parses, the three ids are
 * written together to SharePrefrClass. An error reply, a network failure or a malformed body
 * leaves the stored ids untouched.
 */
package com.belririo.app.util;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches this app's ad ids from the web service, stores them in SharePrefrClass and stops. A
 * failed call stores nothing, so the built-in ids stay in use.
 */
public class AdverticementAPICallingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CallWebservice reads the first argument as the method name and the rest as key, value
        // pairs, so this posts the form AppID=302.
        new GetAdvIds().execute("getAdvertisementIDs", "AppID", "302");
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class GetAdvIds extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String response = ClsComman.CallWebservice(params);
            // Both the service's error marker and CallWebservice's own failure string end the task
            // early, and onPostExecute still stops the service.
            if (response.contains("[{'Error':'Error'}]") || response.equals("NetworkException")) {
                return null;
            }
            try {
                // Only the first element of the Data array is read; a missing array or key throws
                // before setAdvIds is reached, so no partial set of ids is ever stored.
                JSONObject ids = new JSONObject(response).getJSONArray("Data").getJSONObject(0);
                new SharePrefrClass(getApplicationContext()).setAdvIds(ids.getString("AdvAppId"),
                        ids.getString("AdvBannerId"), ids.getString("AdvInterId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the background work returns, on success and on failure
            // alike, so the service never stays running.
            stopSelf();
        }
    }
}
