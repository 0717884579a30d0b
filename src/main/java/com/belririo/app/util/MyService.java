/*
 * Posts one click report per start command from a background task and stops itself once the reply
 * arrives, whatever the reply is.
 */
package com.belririo.app.util;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

/**
 * Reports a tap on an app tile (type "") or on a notification (type "Notification") to the web
 * service, with the AppID or NotificationID in KEY1, then stops.
 */
public class MyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sends the form ID=<KEY1>&Type=<type> to the InsertClickCount method.
        new ReportClick().execute("InsertClickCount", "ID", intent.getStringExtra("KEY1"),
                "Type", intent.getStringExtra("type"));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class ReportClick extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The response, including "NetworkException", is not inspected; a failed report is
            // simply lost.
            return ClsComman.CallWebservice(params);
        }

        @Override
        protected void onPostExecute(String response) {
            stopSelf();
        }
    }
}
