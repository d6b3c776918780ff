/*
 * Login screen built on Binding, which supplies the wrapper and mSecondaryService used here. It
 * lists every user except the first one flagged as default in a spinner and tracks the chosen
 * username. Login checks the password through the wrapper, records the login and pushes the user's
 * id and name to the secondary service. Logout and message code 2 re-read the current user. The
 * controls switch between a logged-in layout, with only logout enabled, and a logged-out layout.
 */
package it.velreria.vimar.MainModule.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.UserDTO;
import it.velreria.vimar.lib.services.Binding;

import java.util.ArrayList;

public class AuthenticateActivity extends Binding
{
	private LinearLayout layout;
	private TextView statusMessage;
	private EditText passwordEditText;
	private Button loginButton;
	private Button logoutButton;
	private Spinner usersSpinner;
	private ArrayList<UserDTO> users;
	private UserDTO currentUser;
	private String username = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		currentUser = getCurrentUser();

		layout = (LinearLayout) getLayoutInflater().inflate(R.layout.user_admin_user_login, null);
		setContentView(layout);

		// All views and listeners are wired only when the wrapper returns a list. With null, the
		// layout is shown without any behaviour.
		users = wrapper.getUsersList();

		// rimuovere utente standard
		if (users != null)
		{
			UserDTO tempUser = null;
			// The break is needed: removing from an ArrayList inside a for-each and then
			// continuing would throw ConcurrentModificationException.
			for (UserDTO user : users)
			{
				tempUser = user;
				if (tempUser.getDefaultFlag() == 1)
				{
					users.remove(user);
					break;
				}
			}

			// Labels follow list order after the removal, so spinner position i matches
			// users.get(i). For example, [default, A id 5, B id 7] with current id 7 becomes [A,
			// B], selected is 1 and username is B's. If no id matches, selected stays 0.
			String[] labels = new String[users.size()];
			int selected = 0;
			for (int i = 0; i < users.size(); i++)
			{
				labels[i] = "" + users.get(i).getLabel();
				if (currentUser.getId() == users.get(i).getId())
					selected = i;
			}

			username = users.get(selected).getUsername();
			usersSpinner = (Spinner) findViewById(R.id.usersSpinner);
			ArrayAdapter<String> usersAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
			usersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			usersSpinner.setAdapter(usersAdapter);
			usersSpinner.setSelection(selected);
			usersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					// The spinner position indexes the filtered users list directly.
					username = users.get(pos).getUsername();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});

			passwordEditText = (EditText) findViewById(R.id.loginPasswordEditText);
			passwordEditText.setEllipsize(TextUtils.TruncateAt.END);
			passwordEditText.setSingleLine();
			// Only the no-suggestions flag is set as input type. The characters are masked by the
			// transformation method on the next line.
			passwordEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passwordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					boolean result = false;
					// Done or Send hides the keyboard and consumes the action. Other actions
					// return false and keep their default handling.
					if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEND))
					{
						InputMethodManager imInput = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imInput.hideSoftInputFromWindow(v.getWindowToken(), 0);
						result = true;
					}
					return result;
				}
			});

			statusMessage = (TextView) findViewById(R.id.loginStatusMessages);

			loginButton = (Button) findViewById(R.id.loginButton);
			loginButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// A bare UserDTO carrying only the chosen username and typed password is
					// passed to doLogin.
					String password = passwordEditText.getText().toString();
					UserDTO user = new UserDTO();
					user.setUsername(username);
					user.setPassword(password);
					doLogin(user);
				}
			});

			logoutButton = (Button) findViewById(R.id.logoutButton);
			logoutButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					doLogout(currentUser);
				}
			});

			/**
			 * iniziamo con lo stato logout se utente corrente e' standard
			 */
			if (currentUser != null && currentUser.getId() != wrapper.getDefaultUser().getId())
			{
				statusLogged();
			} else
			{
				statusSlogged();
			}

		}
	}

	/**
	 * INVISIBLE hides the password field but keeps its space in the layout.
	 */
	private void statusLogged()
	{
		usersSpinner.setEnabled(false);
		passwordEditText.setVisibility(View.INVISIBLE);
		loginButton.setEnabled(false);
		statusMessage.setText("");
		logoutButton.setEnabled(true);
	}

	private void statusSlogged()
	{
		usersSpinner.setEnabled(true);
		passwordEditText.setVisibility(View.VISIBLE);
		loginButton.setEnabled(true);
		statusMessage.setText("");
		logoutButton.setEnabled(false);
	}

	private void statusLoginError()
	{
		statusMessage.setText(getResources().getString(R.string.msg_login_error));
	}

	public void onCancelPressed(View v)
	{
		finish();
	}

	public UserDTO getCurrentUser()
	{
		return wrapper.getCurrentUser();
	}

	/**
	 * checkLogin returns a user or null. On success the login is recorded in the wrapper before
	 * the service is told, so a RemoteException is only printed and the local login stands. This
	 * method does not switch the controls to the logged-in state.
	 */
	public UserDTO doLogin(UserDTO passed)
	{
		UserDTO user = wrapper.checkLogin(passed.getUsername(), passed.getPassword());
		if (user != null)
		{
			wrapper.doLogIn(user);
			try
			{
				mSecondaryService.setUser(user.getId(), user.getUsername());
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			statusLoginError();
		}

		return user;
	}

	public boolean doLogout(UserDTO user)
	{
		// After logging out, the current user is re-read from the wrapper and that user is
		// reported to the service.
		boolean result = wrapper.doLogOut(user);
		currentUser = getCurrentUser();
		try
		{
			mSecondaryService.setUser(currentUser.getId(), currentUser.getUsername());
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void manageMessage(Message msg)
	{
		switch (msg.what)
		{
		// user status changed: refresh the current user
		case 2:
			currentUser = getCurrentUser();
			// A non-default current user closes the screen; otherwise it returns to the logged-out
			// controls.
			if (currentUser != null && currentUser.getId()!= wrapper.getDefaultUser().getId())
				finish();
			else
				statusSlogged();
			break;
		default:
			break;
		}
	}
}
