package services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the list of cities from the ticket service. Also holds the address of the ticket
 * service, which every client of the service reads from here.
 */
public class CityService {

    /**
     * The address of the ticket service. Runs and tests point the "paytix.service.url" property
     * at the service on this machine; otherwise the portal is used.
     */
    public static String serviceUrl() {
        return System.getProperty("paytix.service.url", "https://portal.example");
    }

    /**
     * Returns the service's JSON object of client codes to city names, for example
     * {"01": "Berkeley, CA"}. Throws when the service can't be reached or answers with something
     * other than a JSON object.
     */
    public String fetchCities() throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl() + "/cities").openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            String body = readBody(connection);
            new JSONObject(body);
            return body;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The body of the service's answer, as text.
     */
    public static String readBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
