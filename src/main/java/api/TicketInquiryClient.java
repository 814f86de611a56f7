package api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import services.CityService;

/**
 * Asks the ticket service about one ticket. Callers run it off the UI thread.
 */
public class TicketInquiryClient {

    /**
     * Returns the service's answer for the ticket number in the given city:
     * {"inquiryDataV2": [ {"ticketNo", "ticketAmount", "voilationCode", "issueDate", "plate",
     * "totalAmount", "totalSurcharge", "convFee", "minFee"} ]}, with an empty array when the
     * ticket is not known. Throws when the service can't be reached or the answer is not a JSON
     * object.
     */
    public String inquire(String ticketNumber, String clientCode) throws IOException, JSONException {
        URL url = new URL(CityService.serviceUrl() + "/inquiry?ticketNumber=" + URLEncoder.encode(ticketNumber, "UTF-8")
                + "&clientCode=" + URLEncoder.encode(clientCode, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            String body = CityService.readBody(connection);
            new JSONObject(body);
            return body;
        } finally {
            connection.disconnect();
        }
    }
}
