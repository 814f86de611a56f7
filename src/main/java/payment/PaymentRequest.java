/*
 * Collects one card payment's fields through setters and turns them into the JSON body that
 * PaymentClient posts. Each setter only overwrites its own field, so the calls may come in any
 * order, and only toJson reads the fields. Every value, including the amount and the expiry parts,
 * is a string and is therefore sent as a JSON string, for example "amount": "25.00".
 */
package payment;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The details of one card payment, as PaymentClient sends them to the ticket service.
 */
public class PaymentRequest {

    private String paymentType;
    private String cardNumber;
    private String clientCode;
    private String city;
    private String securityCode;
    private String ticketNumber;
    private String email;
    private String expiryMonth;
    private String expiryYear;
    private String amount;
    private String zip;
    private String billingCity;
    private String cardholderName;

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    /**
     * The request as the JSON object the service reads. Fields that were never set are sent as
     * null.
     */
    public String toJson() {
        // A LinkedHashMap iterates in insertion order, so the JSONObject is built from the fields
        // in exactly the order listed here.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("paymentType", paymentType);
        fields.put("cardNumber", cardNumber);
        fields.put("clientCode", clientCode);
        fields.put("city", city);
        fields.put("securityCode", securityCode);
        fields.put("ticketNumber", ticketNumber);
        fields.put("email", email);
        fields.put("expiryMonth", expiryMonth);
        fields.put("expiryYear", expiryYear);
        fields.put("amount", amount);
        fields.put("zip", zip);
        fields.put("billingCity", billingCity);
        fields.put("cardholderName", cardholderName);
        // JSONObject.toString produces compact JSON and escapes quotes and control characters
        // inside values, so a cardholder name that contains a quote still gives valid JSON.
        return new JSONObject(fields).toString();
    }
}
