/*
 * Builds the dialog once, in the constructor, with a single-line username field and a masked
 * password field, using the host as the title and the realm as the message; show then displays it.
 * Listeners are read when a button is pressed, not when the dialog is built. They can therefore be
 * set or replaced at any time before the user answers, and a listener left null lets that button
 * just close the dialog.
 */
package it.velreria.vimar.MainModule.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import it.velreria.vimar.MainModule.R;

/**
 * Asks for the user name and password of an HTTP authentication request. OK hands them to the
 * OkListener; Cancel or Back calls the CancelListener.
 */
public class HttpAuthenticationDialog {

	private final Context context;
	private final String host;
	private final String realm;

	private AlertDialog dialog;
	private EditText usernameView;
	private EditText passwordView;

	private OkListener okListener;
	private CancelListener cancelListener;

	public interface OkListener {
		void onOk(String host, String realm, String username, String password);
	}

	public interface CancelListener {
		void onCancel();
	}

	public HttpAuthenticationDialog(Context context, String host, String realm) {
		this.context = context;
		this.host = host;
		this.realm = realm;
		// This must run after host and realm are assigned, because the builder reads them for the
		// title and message and the OK callback passes them on.
		createDialog();
	}

	public void setOkListener(OkListener okListener) {
		this.okListener = okListener;
	}

	public void setCancelListener(CancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void show() {
		dialog.show();
		// Focus is requested after show, so the username field holds it once the window is up.
		usernameView.requestFocus();
	}

	private void createDialog() {
		LinearLayout fields = new LinearLayout(context);
		fields.setOrientation(LinearLayout.VERTICAL);

		usernameView = new EditText(context);
		usernameView.setSingleLine();
		usernameView.setHint(R.string.label_username);
		fields.addView(usernameView);

		passwordView = new EditText(context);
		passwordView.setSingleLine();
		// Class text combined with the password variation masks the typed characters.
		passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordView.setHint(R.string.password);
		fields.addView(passwordView);

		dialog = new AlertDialog.Builder(context)
				.setTitle(host)
				.setMessage(realm)
				.setView(fields)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (okListener != null)
							okListener.onOk(host, realm, usernameView.getText().toString(), passwordView.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// The Cancel button dismisses the dialog without firing the
						// OnCancelListener below, so each way out calls onCancel once.
						if (cancelListener != null)
							cancelListener.onCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface d) {
						if (cancelListener != null)
							cancelListener.onCancel();
					}
				})
				.create();
	}
}
