/*
 * Shows the order summary for a payment, submits the payment in the background and reports the
 * outcome. onCreate reads the card and billing extras sent by ActivityPaymentInfo, recomputes the
 * total and fills the summary views. The pay button checks connectivity, logs an analytics event
 * and runs PaymentTask. PaymentTask builds a PaymentRequest from the activity's fields off the UI
 * thread, then reads the JSON reply on the UI thread. A completed payment marks the ticket Paid in
 * the local SQLite table and offers only a return to ticket entry; a failure offers a return or a
 * retry.
 */
package com.fennobex.paytix.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fennobex.paytix.R;

import database.PayTixDatabaseHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import network.FeeClient;

import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentClient;
import payment.PaymentRequest;

import analytics.Analytics;
import analytics.EventBuilder;
import analytics.Tracker;

public class ActivityProcessPayment extends AppCompatActivity {
	
	private TextView ticketNumberView;
	private TextView cardNumberView;
	private TextView amountDueView;
	private TextView convenienceView;
	private TextView totalView;
	private TextView emailView;
	private TextView successView;
	private TextView convenienceFeeView;
	private Button cancelButton;
	private Button payButton;
	private Button okButton;
	private LinearLayout convenienceLayout;
	private String ticketNumber;
	private String clientCode;
	private String city;
	private String amountDue;
	private String convenience;
	private String total;
	private String firstName;
	private String lastName;
	private String zip;
	private String email;
	private String cardNumber;
	private String securityCode;
	private String expiryMonth;
	private String expiryYear;
	private String paymentStatus;
	private String minFee;
	/**
	 * These hold the numeric forms of the amount extras, parsed in onCreate; totalValue is
	 * amountValue plus convenienceValue.
	 */
	double amountValue, convenienceValue, totalValue,minFeeValue;
	SQLiteDatabase database;
	ImageView backButton;
	
    /**
     * Uses the same Wi-Fi, mobile, active-network order as ActivityPaymentInfo, written as nested
     * else branches that set one flag instead of returning early.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean netAvailable = false;
        
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        if (networkInfo != null && networkInfo.isConnected()) {
            netAvailable = true;
        } else {
	        networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	
	        if (networkInfo != null && networkInfo.isConnected()) {
	        	netAvailable = true;
	        } else {
		        networkInfo = connMgr.getActiveNetworkInfo();
		        
		        if (networkInfo != null && networkInfo.isConnected()) {
		        	netAvailable = true;
		        } else {
		        	netAvailable = false;
		        }
	        }
        }        

        return netAvailable;
    }

	/**
	 * Called in onCreate before the extras are read, so ticketNumberView has not yet received its
	 * text when it is handed to FeeClient.
	 */
	void loadConvenienceFee() {
		FeeClient feeClient = new FeeClient(
				getApplicationContext());
		feeClient.requestFee(ticketNumberView);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,  WindowManager.LayoutParams.FLAG_SECURE);  
	    setContentView(R.layout.activity_activity_process_payment);
	    ticketNumberView = findViewById(R.id.textViewTicketNumber_ProcessPayment);
	    cardNumberView = findViewById(R.id.textViewCardNumber_ProcessPayment);
	    amountDueView = findViewById(R.id.textViewAmountDue_ProcessPayment);
	    convenienceView = findViewById(R.id.textViewConvenience_ProcessPayment);
	    totalView = findViewById(R.id.textViewTotal_ProcessPayment);
	    emailView = findViewById(R.id.textViewEmail_ProcessPayment);
	    successView = findViewById(R.id.textViewSuccess_ProcessPayment);
	    cancelButton = findViewById(R.id.buttonCancel_ProcessPayment);
	    payButton = findViewById(R.id.buttonPay_ProcessPayment);
	    okButton = findViewById(R.id.buttonOk_ProcessPayment);
	    convenienceLayout = findViewById(R.id.layoutConvenience);
	    backButton = findViewById(R.id.imageViewBack);
	    backButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		finish();
	    	}
	    });
	    successView.setVisibility(View.INVISIBLE);
	    
	    convenienceFeeView = findViewById(R.id.textViewConvenienceFee_TicketView);
	    loadConvenienceFee();
   
	    // load bundled extras
		Bundle extras = getIntent().getExtras();
		// Keys here must match those ActivityPaymentInfo puts into its bundle.
		if(extras !=null)
		{ 
			ticketNumber = extras.getString("ticketNumber");
			clientCode = extras.getString("clientCode");
			city = extras.getString("city");
			amountDue = extras.getString("amountDue");
			total = extras.getString("total");
			firstName = extras.getString("firstName");
			lastName = extras.getString("lastName");
			zip = extras.getString("zip");
			email = extras.getString("email");
			cardNumber = extras.getString("card");
			securityCode = extras.getString("security");
			expiryMonth = extras.getString("month");
			expiryYear = extras.getString("year");
			convenience = extras.getString("convenience");
			minFee = extras.getString("minfee");
		}
		
		// hide convenience fee if zero
		try {
			// Compares text, so only the exact string 0.00 hides the fee row, while 0 or 0.0 keeps
			// it visible. A null convenience throws here, and the catch then skips every view
			// update below.
			if (convenience.equals("0.00")) {
				convenienceLayout.setVisibility(View.INVISIBLE);
			} else {
				convenienceLayout.setVisibility(View.VISIBLE);
			}
		
		    // strip currency symbol
	    	NumberFormat format = NumberFormat.getCurrencyInstance();
		    // The cast returns the same formatter object, so clearing the currency symbol through
		    // df also changes what format prints.
		    DecimalFormat df = (DecimalFormat)format;
		    DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		    dfs.setCurrencySymbol("");
		    df.setDecimalFormatSymbols(dfs);
		    
		    // convert Strings to Doubles
			amountValue = Double.parseDouble(amountDue);
			convenienceValue = Double.parseDouble(convenience);
			minFeeValue = Double.parseDouble(minFee);
			
			// calculate total
			totalValue = amountValue + convenienceValue;
			// Example: amountDue 20.00 and convenience 2.50 give totalValue 22.5, which prints as
			// 22.50 in a US English locale, with grouping separators for larger sums.
			total = format.format(totalValue);
			
		    ticketNumberView.setText(ticketNumber);
		    // Shows only the last four characters of the card number.
		    cardNumberView.setText(cardNumber.substring(cardNumber.length() - 4));
			amountDueView.setText(amountDue);
			convenienceView.setText(convenience);
			totalView.setText(total);
			emailView.setText(email);
	    	if (clientCode != null) {
	    		// For these three client codes the fee row is labelled Service Fee instead of the
	    		// layout's own label.
	    		if (clientCode.equalsIgnoreCase("21") || clientCode.equalsIgnoreCase("03") || clientCode.equalsIgnoreCase("11")) {
	    					convenienceFeeView.setText("Service Fee:");
	    		}
	    	}

		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// make payment when internet available
				if (isNetworkAvailable()) {
					// track pay button click
					Tracker tracker = Analytics.getInstance(ActivityProcessPayment.this)
							.newTracker("UA-XXXXXXXX-X");
					
					tracker.setScreenName("ticket entry");
					tracker.send(new EventBuilder().setCategory("Android").setAction("click").setLabel("payment").build());
					// Creates a new task on each click, since an AsyncTask instance can execute
					// only once.
					new PaymentTask().execute();
			    } else {
					Toast toast = Toast.makeText(ActivityProcessPayment.this, "No connection available.", Toast.LENGTH_SHORT);
					toast.show();
			    }

			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts ticket entry on top of the back stack without finishing this screen.
				Intent myIntent = new Intent(ActivityProcessPayment.this, ActivityTicketEntry.class);
				startActivity(myIntent);
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(ActivityProcessPayment.this, ActivityTicketEntry.class);
				startActivity(myIntent);
			}
		});
	}


	/**
	 * Runs the payment request off the UI thread; onPreExecute and onPostExecute run on the UI
	 * thread around it and own the progress dialog.
	 */
	private class PaymentTask extends AsyncTask<String, Integer, String> {
		
		ProgressDialog progressDialog;
		
		@Override
		protected String doInBackground(String... params) {
			
	        PaymentRequest input = new PaymentRequest();
	        input.setPaymentType("Mobile Payment");
			input.setCardNumber(cardNumber);
			input.setClientCode(clientCode);
			input.setCity(city);
			input.setSecurityCode(securityCode);
			input.setTicketNumber(ticketNumber);
			input.setEmail(email);
			input.setExpiryMonth(expiryMonth);
			input.setExpiryYear(expiryYear);
			input.setAmount(amountDue);
			input.setZip(zip);
			input.setBillingCity(city);
			input.setCardholderName(firstName + " " + lastName);
	        PaymentClient paymentClient = new PaymentClient();
	        // The returned string goes unchanged to onPostExecute and is parsed there as JSON.
	        return paymentClient.submitPayment(input);

		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ActivityProcessPayment.this);
			progressDialog.setIndeterminate(true);
			// The dialog is not cancelable, so the user cannot dismiss it and tap pay again while
			// the request runs.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Processing...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			
			if (progressDialog.isShowing()){
				progressDialog.dismiss();
			}

			String paymentRefID = null;
			String paymentIsComplete = null;

			try {
				JSONObject jObj = new JSONObject(result);
				// getString throws JSONException if either key is missing. The catch then says
				// that the outcome is unknown, leaving the buttons unchanged.
				paymentRefID = jObj.getString("statusSummery");
				paymentIsComplete = jObj.getString("paymentIsComplete");
				
				// Only the exact string true counts as completed; any other value, such as false,
				// takes the failure branch.
				if (paymentIsComplete.equals("true")) {
					paymentStatus = "success";
					// mark the ticket as paid in the local database
					PayTixDatabaseHelper databaseHelper = new PayTixDatabaseHelper(
							ActivityProcessPayment.this, "paytixDB");
					database = databaseHelper.openDatabase();
					ContentValues paytixValues = new ContentValues();

					try {
						paytixValues.put("availability", "Paid");
						// Sets availability to Paid on every row whose ticket_number equals this
						// ticket; the finally closes the helper even if the update throws.
						database.update("ticket_data", paytixValues,
								"ticket_number" + " = ?",
								new String[] { ticketNumber });
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						databaseHelper.close();
					}
					
					// confirmation dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityProcessPayment.this);
					builder.setTitle("Payment Successful");
					builder.setMessage("Thank you for using FineFlow! Your ticket payment has been successfully processed and you will receive an email with your payment and receipt shortly.")
						   .setCancelable(false)
						   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
									Intent myIntent = new Intent(ActivityProcessPayment.this, ActivityTicketEntry.class);
									// NEW_TASK with CLEAR_TASK drops the whole back stack, so Back
									// from ticket entry cannot return to this paid summary.
									myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(myIntent);

							   }
						   });
					AlertDialog alert = builder.create();
					alert.show();		
					
					// All four action controls end hidden, leaving the dialog's OK as the only way
					// forward.
					successView.setVisibility(View.INVISIBLE);
					cancelButton.setVisibility(View.GONE);
					payButton.setVisibility(View.GONE);
					okButton.setVisibility(View.INVISIBLE);

				} else {
					// Pay and cancel are removed, so a retry can only come from the dialog.
					cancelButton.setVisibility(View.GONE);
					payButton.setVisibility(View.GONE);
					
					// failed payment dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityProcessPayment.this);
					builder.setTitle("Payment Failed");
					builder.setMessage("Your payment failed to process, or ticket was already paid; please try again later. If the problem persists, contact FineFlow Support.")
						   .setCancelable(false)
						   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog, int id) {
									Intent myIntent = new Intent(ActivityProcessPayment.this, ActivityTicketEntry.class);
									startActivity(myIntent);
							   }
						   })
							.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
								   public void onClick(DialogInterface dialog, int id) {
									   
										// make payment again when internet available
										if (isNetworkAvailable()) {
											   // Retry starts a fresh PaymentTask with the same
											   // fields, which shows its own progress dialog again.
											   new PaymentTask().execute();
									    } else {
									    	Toast.makeText(ActivityProcessPayment.this, "No connection available.", Toast.LENGTH_SHORT).show();
									    }
								   }
							   });
					AlertDialog alert = builder.create();
					alert.show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ActivityProcessPayment.this, "Payment status unknown. Please check your email for a receipt before trying again.", Toast.LENGTH_LONG).show();
			}

		}
    }

}
