/*
 * Handles a scheduled alarm for one ticket. onReceive copies the alarm id, ticket number and
 * client code from the intent into fields, then starts an InquiryTask that queries the ticket in
 * the background. Back on the main thread, the task reads the reply and takes one of three
 * outcomes: mark the ticket Paid, do nothing, or post a notification and mark it Available. The
 * two outcomes that change data also delete the alarm's row from alarm_list. Each outcome that
 * reaches the end finishes the PendingResult obtained by goAsync.
 */
package com.fennobex.paytix.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.fennobex.paytix.R;
import com.fennobex.paytix.activities.ActivityTicketList;

import database.PayTixDatabaseHelper;

import api.TicketInquiryClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

public class TimeAlarm extends BroadcastReceiver {

	/**
	 * Set by onReceive and read by InquiryTask when the reply arrives.
	 */
	private Context context; 
	private int alarmId;
	private String ticketNumber;
	private String clientCode;
	
	SQLiteDatabase alarmDatabase;
	SQLiteDatabase ticketDatabase;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		// This is -1 when the intent carries no id, and the deletes below then match alarm_id -1.
		alarmId = intent.getIntExtra("id", -1);
		ticketNumber = intent.getStringExtra("ticketNumber");
		clientCode = intent.getStringExtra("clientCode");
		
		InquiryTask inquiryTask = new InquiryTask();
		
		try{
			inquiryTask.execute(ticketNumber, clientCode);
		} catch (Exception e){
			e.printStackTrace();
			// Releases the broadcast held by goAsync, because onPostExecute, which normally does
			// so, will not run if execute throws.
			inquiryTask.pendingResult.finish();
		}
	}
	
	private class InquiryTask extends AsyncTask<String, Integer, String> {	
		// Created in onReceive; keeps the broadcast alive until the answer has been handled.
		private final PendingResult pendingResult = goAsync();
		
		@Override
		protected void onPreExecute(){
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			TicketInquiryClient inquiryClient = new TicketInquiryClient();
			String result = null;
			
			try{
				// params holds the ticket number, then the client code, in the order onReceive
				// passed them; any failure leaves result null.
				result = inquiryClient.inquire(params[0], params[1]);
			} catch (Exception e){
				e.printStackTrace();
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// An empty array, a failed inquiry (null), or a parse that fails before any element
			// is read, leaves these empty. Nothing is then changed and the alarm row stays.
			String ticketNumber = "";
			String ticketAmountStr = "";
			String plate = "";
			
			try{
				JSONObject jObj = new JSONObject(result);
				JSONArray inquiryDetails = new JSONArray(jObj.getString("inquiryDataV2"));
				
				// Each element overwrites the three values, so only the last element decides the
				// outcome below.
				for(int i = 0; i < inquiryDetails.length(); i++){
					JSONObject details = inquiryDetails.getJSONObject(i);
					
					ticketNumber = details.getString("ticketNo");
					ticketAmountStr = details.getString("ticketAmount");
					// These values are discarded, but getString throws if a key is missing, which
					// ends the loop with whatever was set so far.
					details.getString("voilationCode");
					details.getString("issueDate");
					plate = details.getString("plate");
					details.getString("totalAmount");
					details.getString("convFee");
					details.getString("minFee");
				}
			} catch (JSONException e){
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
			
			// Example: ticketNo "", a non-empty plate and ticketAmount "0.00" count as already
			// paid, so the alarm row is removed and the stored ticket is marked Paid.
			if (ticketNumber.equals("") && !plate.equals("") && ticketAmountStr.equals("0.00")){
				PayTixDatabaseHelper helper = new PayTixDatabaseHelper(context, "paytixDB");
				
				alarmDatabase = helper.openDatabase();
				try{
					alarmDatabase.delete("alarm_list", "alarm_id = ?",
							new String[] { String.valueOf(alarmId)});
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					helper.close();
				}
				
				PayTixDatabaseHelper ticketHelper = new PayTixDatabaseHelper(context, "paytixDB");
				ticketDatabase = ticketHelper.openDatabase();
				
				ContentValues ticketValues = new ContentValues();
				
				try{
					ticketValues.put("availability", "Paid");
					// The inquiry returns no ticket number here, so use the one this alarm was set for
					ticketDatabase.update("ticket_data", ticketValues, "ticket_number = ?", new String[]{TimeAlarm.this.ticketNumber});
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					ticketHelper.close();
				} 
			}
			else if (ticketNumber.equals("") && plate.equals("")){
				// Nothing found for this ticket
			} else {
				// Any other reply, such as one with a non-empty ticket number, notifies the user;
				// with notification id 1, a later notice replaces an earlier one.
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent intent = new Intent(context, ActivityTicketList.class);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Ticket Availability")
				.setContentText("Ticket #"+ ticketNumber + " may be available to be paid.")	
				.setContentIntent(contentIntent);

				notificationBuilder.setAutoCancel(true);
				
				notificationManager.notify(1, notificationBuilder.build());
				
				PayTixDatabaseHelper helper = new PayTixDatabaseHelper(context, "paytixDB");
				
				alarmDatabase = helper.openDatabase();
				try{
					alarmDatabase.delete("alarm_list", "alarm_id = ?",
							new String[] { String.valueOf(alarmId)});
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					helper.close();
				}
				
				PayTixDatabaseHelper ticketHelper = new PayTixDatabaseHelper(context, "paytixDB");
				ticketDatabase = ticketHelper.openDatabase();
				
				ContentValues ticketValues = new ContentValues();
				
				try{
					ticketValues.put("availability", "Available");
					// Here the ticket number is the local one taken from the reply, which shadows
					// the field.
					ticketDatabase.update("ticket_data", ticketValues, "ticket_number = ?", new String[]{ticketNumber});
				} catch (Exception e){
					e.printStackTrace();
				} finally {
					ticketHelper.close();
				} 
			}
			pendingResult.finish();
		}
	}
}
