package network;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import services.CityService;

/**
 * Asks the ticket service for the convenience fee of a ticket. The answer is only logged; the
 * payment screen keeps the amounts it was given.
 */
public class FeeClient {

    private static final String TAG = "FeeClient";

    public FeeClient(Context context) {
    }

    /**
     * Requests the fee for the ticket number the view holds. The view is read when the posted
     * request runs on the UI thread, after the screen has set its text, and the request itself
     * runs on a background thread.
     */
    public void requestFee(final TextView ticketNumberView) {
        ticketNumberView.post(new Runnable() {
            @Override
            public void run() {
                final String ticketNumber = ticketNumberView.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.i(TAG, "Convenience fee for " + ticketNumber + ": " + fetchFee(ticketNumber));
                        } catch (IOException e) {
                            Log.w(TAG, "Convenience fee request failed", e);
                        }
                    }
                }).start();
            }
        });
    }

    private String fetchFee(String ticketNumber) throws IOException {
        URL url = new URL(CityService.serviceUrl() + "/fee?ticketNumber=" + URLEncoder.encode(ticketNumber, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            return CityService.readBody(connection);
        } finally {
            connection.disconnect();
        }
    }
}
