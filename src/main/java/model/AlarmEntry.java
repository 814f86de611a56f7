/*
 * Mutable holder for one reminder: its row key, alarm id, trigger time, ticket number and client
 * code. Fields stay 0 or null until they are set.
 */
package model;

/**
 * One alarm_list row. timeSet is the alarm time in epoch milliseconds.
 */
public class AlarmEntry {

    private int id;
    /**
     * The alarm_id column, separate from the auto-incremented row key kept in id.
     */
    private int alarmId;
    private long timeSet;
    private String ticketNumber;
    private String clientCode;

    public void setId(int id) {
        this.id = id;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public long getTimeSet() {
        return timeSet;
    }

    public void setTimeSet(long timeSet) {
        this.timeSet = timeSet;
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
}
