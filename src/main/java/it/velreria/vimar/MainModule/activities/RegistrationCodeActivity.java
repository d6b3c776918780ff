/*
 * Collects a registration code on a transparent, dialog-styled screen and hands it back to the
 * activity that started it. onCreate pre-fills the field from the "actualRegistrationCode" extra
 * when one is present. The OK handler either shows a non-cancelable alert for an empty field or
 * returns the trimmed text in the "registration" extra with result code 2000. Cancel finishes
 * without setting any result.
 */
package it.velreria.vimar.MainModule.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import it.velreria.vimar.MainModule.R;

/** 
 * Activity for setting manually the registration code.
 *
 */
public class RegistrationCodeActivity extends Activity{
	/**
	 * Result code passed to setResult only on a successful OK, so the starting activity can tell a
	 * submitted code from a cancel.
	 */
	private static final int registrationcode = 2000;

	Context context;
	private String registrationCode=null;
	/**
	 * Kept in a field so the alert's own quit listener can dismiss the dialog, which is only
	 * created after that listener is built.
	 */
	private AlertDialog alert=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getIntent().getExtras() != null) {
			registrationCode=getIntent().getExtras().getString("actualRegistrationCode");
		}

		setContentView(R.layout.registrationcode_layout);

		Window w = this.getWindow();
		// A ColorDrawable of 0 is fully transparent ARGB, so only the inflated layout is drawn and
		// the area around it shows through.
		w.setBackgroundDrawable(new ColorDrawable(0)); 
		
		final EditText registrationcodeEditText = (EditText) findViewById(R.id.registrationcode);
		if (registrationCode != null) {
			registrationcodeEditText.setText(registrationCode);
		}
		registrationcodeEditText.requestFocus();

		Button registrationcodeButton = (Button) findViewById(R.id.dialog_buttonok);
		registrationcodeButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The length test uses the untrimmed text, so only a completely empty field raises
				// the alert.
				if (registrationcodeEditText.getText().toString().length() <= 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(RegistrationCodeActivity.this);
					// setCancelable(false) means back or an outside tap cannot close the alert;
					// only the quit button does.
					builder.setTitle(getResources().getString(R.string.registration_code)).setMessage(getResources().getString(R.string.bad_field))
					.setCancelable(false).setNegativeButton(getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							alert.dismiss();
						}
					});
					alert = builder.create();
					alert.show();
				} else {					
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard attached to the field's window before the screen
					// closes.
					imm.hideSoftInputFromWindow(registrationcodeEditText.getWindowToken(),0);

					Intent i=new Intent();
					i.putExtra("registration", registrationcodeEditText.getText().toString().trim());

					// The result has to be set before finish() to be delivered to the starting
					// activity.
					setResult(registrationcode, i);
					finish();
				}
			}
		});				

		Button registrationcodeButtonCancel = (Button) findViewById(R.id.dialog_buttoncancel);
		registrationcodeButtonCancel.setOnClickListener(new View.OnClickListener() {						
			public void onClick(View v) {
				// Finishing without setResult leaves the default RESULT_CANCELED and no data.
				finish();
			}
		});
	}	
}
