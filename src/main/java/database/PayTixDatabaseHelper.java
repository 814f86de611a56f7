package database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the queued tickets (ticket_data) and their reminder alarms
 * (alarm_list).
 */
public class PayTixDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;

    public PayTixDatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ticket_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ticket_number TEXT, ticket_client_code TEXT, city_name TEXT, availability TEXT)");
        db.execSQL("CREATE TABLE alarm_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "alarm_id INTEGER, time_set INTEGER, ticket_number TEXT, client_code TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The writable database. close() closes it.
     */
    public SQLiteDatabase openDatabase() {
        return getWritableDatabase();
    }

    /**
     * False when ticket_data already holds this ticket number.
     */
    public boolean canAddTicket(String ticketNumber) {
        Cursor cursor = openDatabase().rawQuery("SELECT _id FROM ticket_data WHERE ticket_number = ?",
                new String[]{ticketNumber});
        boolean found = cursor.moveToFirst();
        cursor.close();
        return !found;
    }

    /**
     * The number of rows in ticket_data.
     */
    public int getTicketCount() {
        return (int) DatabaseUtils.queryNumEntries(openDatabase(), "ticket_data");
    }
}
