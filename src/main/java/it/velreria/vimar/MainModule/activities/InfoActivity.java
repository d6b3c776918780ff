/*
 * Read-only screen that shows connection and registration details passed in as intent extras.
 * onCreate reads eight string extras, writes each one into a labelled TextView, and wires the OK
 * button to close the screen.
 */
package it.velreria.vimar.MainModule.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import it.velreria.vimar.MainModule.R;

public class InfoActivity extends Activity {

	private String server = null;
	private String instanceCode = null;
	private String groupCode = null;
	private String clientId = null;
	private String registrationCode = null;
	private String technology = null;
	private String stage = null;
	private String usernameMydm = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Without extras every field stays null. String concatenation then shows the text "null"
		// on each label, except the username, which falls back to an empty string.
		if(this.getIntent().getExtras() != null){
			this.server = getIntent().getExtras().getString("server");
			this.instanceCode = getIntent().getExtras().getString("instance");
			this.groupCode = getIntent().getExtras().getString("group");
			this.clientId = getIntent().getExtras().getString("clientid");
			this.technology = getIntent().getExtras().getString("technology");
			this.stage = getIntent().getExtras().getString("stage");
			this.registrationCode = getIntent().getExtras().getString("regcode");
			this.usernameMydm = getIntent().getExtras().getString("usernameMydm");
		}
		
		setContentView(R.layout.info_layout);
		Window w = getWindow();
		// The window background is made transparent so that only the layout's own content is
		// drawn.
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		TextView serverUrl = (TextView) findViewById(R.id.server);
		TextView instance = (TextView) findViewById(R.id.instance);
		TextView group = (TextView) findViewById(R.id.group);
		TextView clientid = (TextView) findViewById(R.id.clientid);
		TextView tech = (TextView) findViewById(R.id.technology);
		TextView stag = (TextView) findViewById(R.id.stage);
		TextView regCode = (TextView) findViewById(R.id.regcode);
		TextView user = (TextView) findViewById(R.id.usermydm);
		
		serverUrl.setText("Server Url: "+this.server);
		instance.setText("Instance Code: "+this.instanceCode);
		group.setText("Group Code: "+this.groupCode); 
		clientid.setText("Client Id: "+this.clientId);
		tech.setText("Technology: "+this.technology);
		stag.setText("Stage: "+this.stage);
		regCode.setText("Registration Code: "+this.registrationCode);
		user.setText("Username: "+ (this.usernameMydm != null ? this.usernameMydm : ""));
		user.requestFocus();
		
		Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				// Closes the screen without setting any result.
				InfoActivity.this.finish();
				
			}
		});
	}
	
	

}
