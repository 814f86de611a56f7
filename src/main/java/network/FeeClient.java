package network;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
