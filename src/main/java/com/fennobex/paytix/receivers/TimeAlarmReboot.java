/*
 * Re-arms the ticket alarms stored in alarm_list. It reads every row into AlarmEntry objects and
 * closes the database. Then, for each entry, it schedules a TimeAlarm broadcast at the stored
 * time, carrying the row's alarm id, ticket number and client code. Rows are collected before any
 * scheduling, so a failure while reading still schedules those read before it.
 */
package com.fennobex.paytix.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import model.AlarmEntry;

import java.util.ArrayList;

import database.PayTixDatabaseHelper;

public class TimeAlarmReboot extends BroadcastReceiver {	
	@Override
	public void onReceive(Context context, Intent intent) {
		PayTixDatabaseHelper helper;
		
		Cursor cursor;
		
		ArrayList<AlarmEntry> activeAlarms = new ArrayList<AlarmEntry>();
		
		try{			
			helper = new PayTixDatabaseHelper(context, "paytixDB");
			SQLiteDatabase database = helper.openDatabase();
			
			String query = "SELECT _id, alarm_id, time_set, " +
					"ticket_number, client_code FROM alarm_list";
			
			cursor = database.rawQuery(query, null);
			
			// The indexes are looked up once before the loop; getColumnIndex returns -1 for a
			// column the query lacks.
			int idIndex = cursor.getColumnIndex("_id");
			int alarmIdIndex =  cursor.getColumnIndex("alarm_id");
			int timeIndex = cursor.getColumnIndex("time_set");
			int ticketNumberIndex = cursor.getColumnIndex("ticket_number");
			int clientCodeIndex = cursor.getColumnIndex("client_code");
			
			// On an empty table, moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast()){
				int id = cursor.getInt(idIndex);
				int alarmId = cursor.getInt(alarmIdIndex);
				// time_set is passed unchanged to AlarmManager, which reads it under RTC_WAKEUP as
				// wall-clock milliseconds.
				long time = cursor.getLong(timeIndex);
				String ticketNumber = cursor.getString(ticketNumberIndex);
				String clientCode = cursor.getString(clientCodeIndex);
				
				AlarmEntry aEntry = new AlarmEntry();
				
				aEntry.setId(id);
				aEntry.setAlarmId(alarmId);
				aEntry.setTimeSet(time);
				aEntry.setTicketNumber(ticketNumber);
				aEntry.setClientCode(clientCode);
				
				activeAlarms.add(aEntry);
				
				cursor.moveToNext();
			}
			
			cursor.close();
			helper.close();
		} catch(Exception e){
			e.printStackTrace();
		}
		
		for(AlarmEntry aEntry: activeAlarms){
			AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(context, TimeAlarm.class);
			
			// This is the row's alarm_id, which TimeAlarm uses to delete this row once the ticket is
			// resolved, as for the alarm the ticket view set.
			i.putExtra("id", aEntry.getAlarmId());
			i.putExtra("ticketNumber", aEntry.getTicketNumber());
			i.putExtra("clientCode", aEntry.getClientCode());
			
			PendingIntent pIntent;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				// The alarm_id as request code is the one the ticket list cancels the alarm by.
				// FLAG_IMMUTABLE exists only from API 23.
				pIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
						aEntry.getAlarmId(), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			} else{
				pIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
						aEntry.getAlarmId(), i, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			// set replaces any alarm with a matching PendingIntent, and a trigger time already
			// past fires at once, so overdue tickets are checked right away.
			aManager.set(AlarmManager.RTC_WAKEUP, aEntry.getTimeSet(), pIntent);
		}
	}
}
