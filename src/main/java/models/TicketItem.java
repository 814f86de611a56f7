/*
 * Plain mutable holder that the list adapter reads for each card; every field stays at its default
 * (0 or null) until set.
 */
package models;

/**
 * One ticket_data row as shown in the ticket list.
 */
public class TicketItem {

    /**
     * The ticket_data _id, kept as a long to match SQLite's 64-bit row ids.
     */
    private long id;
    private String ticketNumber;
    private String clientCode;
    private String cityName;
    /**
     * Shown verbatim on the card, for example "Not Available" for a ticket queued from the
     * not-found dialog.
     */
    private String availability;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }
}
