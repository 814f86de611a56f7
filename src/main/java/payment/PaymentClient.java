package payment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import services.CityService;

/**
 * Sends a card payment to the ticket service. Callers run it off the UI thread.
 */
public class PaymentClient {

    /**
     * Posts the payment and returns the service's answer,
     * {"statusSummery": "...", "paymentIsComplete": "true"|"false"}. When the payment could not be
     * sent or answered, an answer of the same form with paymentIsComplete "false" is returned.
     */
    public String submitPayment(PaymentRequest request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(CityService.serviceUrl() + "/payment").openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try {
                OutputStream os = connection.getOutputStream();
                os.write(request.toJson().getBytes("UTF-8"));
                os.close();
                return CityService.readBody(connection);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "{\"statusSummery\": \"Payment could not be sent\", \"paymentIsComplete\": \"false\"}";
        }
    }
}
