/*
 * Collects the card number, security code and expiry date for a payment started on the billing
 * screen, checks them, and sends them with the billing extras to the payment-processing screen.
 * onCreate reads the incoming extras into fields, picks which card logos show for the city, sets
 * the expiry picker ranges and wires the buttons. The process button's handler runs its checks in
 * a fixed order. It either starts the next activity or shows one toast naming the first check that
 * failed. setupUI walks the view tree so that touching any non-text view hides the soft keyboard
 * through hideKeyboard.
 */
package com.fennobex.paytix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.fennobex.paytix.R;

import java.util.Calendar;

public class ActivityPaymentInfo extends Activity {

	ImageView backButton;
	ImageView masterCardImage;
	ImageView visaImage;
	ImageView amexImage;
	ImageView discoverImage;
	EditText cardNumberField;
	EditText securityCodeField;
	EditText expiryMonthField;
	EditText expiryYearField;
	NumberPicker monthPicker, yearPicker;
	Button processButton;
	/**
	 * Billing data arrives as string extras and is passed on unchanged; the four card fields are
	 * filled only inside the process handler once both input pairs are present.
	 */
	String ticketNumber, clientCode, amountDue, convenience, total, city, firstName, lastName, zip, email, cardNumber, securityCode, expiryMonth, expiryYear, minFee;
	
    /**
     * Hides the soft keyboard for whichever view holds focus; when nothing is focused there is no
     * window token to pass, so the call does nothing.
     */
    public static void hideKeyboard(Activity activity) {

        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView != null) { 
            inputManager.hideSoftInputFromWindow(currentFocusedView
                            .getWindowToken(),
                    0);
        }
    }
	
    /**
     * Tries Wi-Fi, then mobile, then whatever network is active, and returns true at the first one
     * reporting connected; it returns false only when all three are missing or disconnected. The
     * process handler calls it before any field check.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        
        networkInfo = connMgr.getActiveNetworkInfo();
        
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        return false;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // FLAG_SECURE keeps this window, which shows card entry, out of screenshots and non-secure
	    // displays.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,  WindowManager.LayoutParams.FLAG_SECURE);  
	    setContentView(R.layout.activity_activity_payment_info);
	    // Must run after setContentView, since it walks the inflated tree starting from the root
	    // view with this id.
	    setupUI(findViewById(R.id.payment_info));
	    masterCardImage = findViewById(R.id.imageViewMasterCard);
	    visaImage = findViewById(R.id.imageViewVisa);
	    amexImage = findViewById(R.id.imageViewAmex);
	    discoverImage = findViewById(R.id.imageViewDiscover);
	    cardNumberField = findViewById(R.id.editTextCardNumber_PaymentInfo);
	    securityCodeField = findViewById(R.id.editTextSecurity_PaymentInfo);
	    expiryMonthField = findViewById(R.id.textViewMonth);
	    expiryYearField = findViewById(R.id.textViewYear);
	    monthPicker = findViewById(R.id.numberPickerMonth);
	    yearPicker = findViewById(R.id.numberPickerYear);
	    processButton = findViewById(R.id.buttonProcess_PaymentInfo);
	    backButton = findViewById(R.id.imageViewBack);
	    backButton.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// Starts a fresh billing screen on top of this one rather than finishing this one,
	    		// and passes none of the extras back.
	    		Intent myIntent = new Intent(ActivityPaymentInfo.this, ActivityBillingInfo.class);
	    		startActivity(myIntent);
	    		
	    	}
	    });
	    
	    // load bundled extras
		Bundle extras = getIntent().getExtras();
		// Without extras every field stays null; the city check below then throws and is caught,
		// and the next screen receives nulls.
		if(extras !=null) { 
			ticketNumber = extras.getString("ticketNumber");
			clientCode = extras.getString("clientCode");
			city = extras.getString("city");
			amountDue = extras.getString("amountDue");
			firstName = extras.getString("firstName");
			lastName = extras.getString("lastName");
			zip = extras.getString("zip");
			email = extras.getString("email");
			total = extras.getString("total");
			convenience = extras.getString("convenience");
			minFee = extras.getString("minfee");
		}
		
		// show or hide card logos based on the city
		try {
			// Each listed city maps to one of three Amex and Discover combinations; any other city
			// hides both of those logos, while the MasterCard and Visa logos keep their layout
			// visibility. A null city throws on the first equals, and the catch leaves both logos
			// as laid out.
			if (city.equals("Berkeley, CA") ||
				city.equals("Oakland, CA") ||
				city.equals("Dallas, TX") ||
				city.equals("Indianapolis, IN") ||
				city.equals("West Hollywood, CA")
				) {
				amexImage.setVisibility(View.VISIBLE);
				discoverImage.setVisibility(View.INVISIBLE);
			} else if (city.equals("Cleveland, OH") ||
					city.equals("Columbus, OH") ||
					city.equals("Washington, DC") ||
					city.equals("Waltham, MA") ||
					city.equals("Somerville, MA")
						) {
				amexImage.setVisibility(View.INVISIBLE);
				discoverImage.setVisibility(View.VISIBLE);
			} else if (city.equals("Philadelphia, PA") ||
					city.equals("San Francisco, CA") ||
					city.equals("St. Louis, MO") ||
					city.equals("LA Sheriff, CA") ||
					city.equals("Cincinnati, OH")
					) {
				amexImage.setVisibility(View.VISIBLE);
		    	discoverImage.setVisibility(View.VISIBLE);
			} else {
		    	amexImage.setVisibility(View.INVISIBLE);
		    	discoverImage.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set month and year pickers
	    Calendar mydate = Calendar.getInstance();	
	    monthPicker.setMinValue(1);
	    monthPicker.setMaxValue(12);
	    // The year picker spans the current two-digit year and the next 25; for a year ending in
	    // 30 it runs from 30 to 55.
	    yearPicker.setMinValue(mydate.get(Calendar.YEAR)%100);
	    yearPicker.setMaxValue(mydate.get(Calendar.YEAR)%100 + 25);
	    
		processButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Each failed check overwrites this message and falls through to the single toast
				// at the end; only full success returns early.
				String errormessage = "";
				
				if (isNetworkAvailable()) {
					if(!expiryMonthField.getText().toString().equals("") && !expiryYearField.getText().toString().equals("")) {

						expiryMonth = expiryMonthField.getText().toString().trim();
						expiryYear = expiryYearField.getText().toString().trim();
						
						int month = Integer.valueOf(expiryMonth);
						// Years are compared in two digits, as cards print them and the year
						// picker offers them; a four-digit year is taken too.
						int year = Integer.valueOf(expiryYear) % 100;

						Calendar cal1 = Calendar.getInstance();
						int curryear = cal1.get(Calendar.YEAR) % 100;
						// Calendar.MONTH counts from 0 for January, so currmonth is one less than
						// the printed number of the current month.
						int currmonth = cal1.get(Calendar.MONTH);

						// The two year > curryear clauses together accept every month of a later
						// year; only in the current year must month exceed currmonth. Example:
						// with currmonth 5 and year equal to curryear, month 6 passes and month 5
						// fails.
						if ((year == curryear && month > currmonth) || (year > curryear && month >= currmonth) || (year > curryear && month <= currmonth)) {
							// The range check runs after the date check, so a month such as 13 in
							// a later year reaches this point and is rejected here.
							if (month >= 1 && month <= 12) {
								if (!cardNumberField.getText().toString().equals("") && !securityCodeField.getText().toString().equals("")) {
									cardNumber = cardNumberField.getText().toString().trim();
									securityCode = securityCodeField.getText().toString().trim();
									
									// Only the lengths are checked: a 16-digit number passes, and
									// 14 or 18 characters fail; the characters themselves are not
									// checked here.
									if (cardNumber.length() >= 15 && cardNumber.length() <=17) {
										if (securityCode.length() >= 3 && securityCode.length() <= 4) {
											
											// Keys must match those ActivityProcessPayment reads:
											// card, security, month and year carry the entered
											// values, and the rest pass through from the incoming
											// extras.
											Intent myIntent = new Intent(ActivityPaymentInfo.this, ActivityProcessPayment.class);

											Bundle b = new Bundle();
											b.putString("ticketNumber", ticketNumber);
											b.putString("clientCode", clientCode);
											b.putString("city", city);
											b.putString("amountDue", amountDue);
											b.putString("total", total);
											b.putString("firstName", firstName);
											b.putString("lastName", lastName);
											b.putString("zip", zip);
											b.putString("email", email);
											b.putString("card", cardNumber);
											b.putString("security", securityCode);
											b.putString("month", expiryMonth);
											b.putString("year", expiryYear);
											b.putString("convenience", convenience);
											b.putString("minfee", minFee);
	
											myIntent.putExtras(b);
											startActivity(myIntent);
											// Returning here skips the toast, which every other
											// path reaches with its message set.
											return;
											
										} else {
											errormessage = "Invalid security code.";
										}
									} else {
										errormessage = "Invalid card number.";
									}
								} else {
									errormessage = "Enter card number and security code.";
								}
							} else {
								errormessage = "Enter valid month";
							}
						} else {
							errormessage = "Enter future Month for the current Year";
						}
					} else {
						errormessage = "Enter card expiry date.";
					}
				} else {
					errormessage = "No connection available.";
				}
				
				Toast toast = Toast.makeText(ActivityPaymentInfo.this, errormessage, Toast.LENGTH_SHORT);
				toast.show();

			}
		});

	}

	/**
	 * Recurses depth-first through every descendant of view, so one call on the root covers the
	 * whole layout.
	 */
	public void setupUI(View view) {
		 
        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
 
            // setOnTouchListener replaces any touch listener the view already had.
            view.setOnTouchListener(new View.OnTouchListener() {
 
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(ActivityPaymentInfo.this);
                    // Returning false leaves the touch unconsumed, so the view still handles its
                    // normal clicks and scrolling.
                    return false;
                }
 
            });
        }
 
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
 
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
 
                View innerView = ((ViewGroup) view).getChildAt(i);
 
                setupUI(innerView);
            }
        }
    }

}
