/*
 * Holds the fallback ad ids and the form-posting helper that every web service call goes through.
 * Each call builds a URL from the base address plus a method name and posts the remaining
 * arguments as a URL-encoded form. It returns the body as text. Any I/O failure becomes the fixed
 * string "NetworkException", which callers compare against. isNetworkAvailable lets screens check
 * for a connection before calling.
 */
package com.belririo.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Built-in ad ids and the calls to the app's web service.
 */
public class ClsComman {
    // Google's published test ids, used until the web service's own ids are stored.
    public static final String ADV_APP_ID = "ca-app-pub-3940256099942544~3347511713";
    public static final String ADV_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String ADV_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * The web service's base address: the system property "webservice.url", by default the
     * stand-in on this machine.
     */
    static String serviceUrl() {
        // The property is read on every call, so setting it at run time moves every later call to
        // a new address.
        return System.getProperty("webservice.url", "http://localhost:8765/");
    }

    public static AdRequest GetAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * params[0] is the method name, then key, value pairs, posted as a form. Returns the answer's
     * body, or "NetworkException" when the service can't be reached.
     */
    public static String CallWebservice(String... params) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs start at index 1 and a trailing key without a value is dropped; for example
            // ("InsertClickCount", "ID", "310", "Type", "") gives "ID=310&Type=".
            for (int i = 1; i + 1 < params.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            // The method name is appended to the base as a path, so the base address must end with
            // a slash.
            HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl() + params[0]).openConnection();
            // Both the connect and the read wait are capped at 15 seconds; a timeout is an
            // IOException and so yields "NetworkException".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Enabling output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws IOException here for an error status such as 404 or 500, so
            // those replies also come back as "NetworkException", not as a body.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e("CallWebservice", params[0] + ": " + e);
            return "NetworkException";
        }
    }

    public static String CallWebserviceApps(String... params) {
        return CallWebservice(params);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no active network, which counts as
        // unavailable.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
