/*
 * Wraps one Play services client that the caller builds with attach, then connects and later
 * disconnects around its use. Between those calls, sendLevels writes the current, maximum and
 * minimum readings into a single data item at a fixed path.
 */
package com.belririo.app;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Sends the meter's levels to the paired watch as one data item through the Wearable API.
 */
public class WearableMain {

	private static final String LEVELS_PATH = "/levels";
	/**
	 * Null until attach runs, so connect, disconnect and sendLevels all need attach first.
	 */
	private GoogleApiClient client;

	public void attach(Context context) {
		client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
	}

	public void connect() {
		client.connect();
	}

	public void disconnect() {
		client.disconnect();
	}

	// Nothing is sent while the client is not connected.
	public void sendLevels(int current, int max, int min) {
		if (!client.isConnected()) {
			return;
		}
		// Each call writes the three ints to the same path, so the data item holds only the latest
		// set of readings, not a history.
		PutDataMapRequest request = PutDataMapRequest.create(LEVELS_PATH);
		request.getDataMap().putInt("current", current);
		request.getDataMap().putInt("max", max);
		request.getDataMap().putInt("min", min);
		Wearable.DataApi.putDataItem(client, request.asPutDataRequest());
	}

}
