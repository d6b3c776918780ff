/*
 * Shows one toggle button with a description per service of a market category and lets the user
 * ask, through a confirmation dialog, for one service to be activated or deactivated. The
 * constructor treats a service as active when its id occurs in a status string read once from the
 * repository. Checking one toggle unchecks the others, so at most one stays checked, and the
 * listeners record the chosen service in CurrentState and the button in affectedButton. onClick
 * reads both, decides between activation and deactivation, and on OK passes service id, category
 * id and status to MainActivity.onDemand.
 */
package it.velreria.vimar.settings.layouts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.MainApplication;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.MainModule.activities.NotificationDialog;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.MarketsParser;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.settings.beans.CurrentState;

import java.util.ArrayList;

public class MarketServicesLayout extends SwitchableLayout implements View.OnClickListener{

	private LinearLayout layout;
	private Context context;
	/**
	 * Stays null when the constructor gets no category; then no rows are built and buttons stays
	 * null too.
	 */
	private ArrayList<MarketsParser.MarketService> services;
	private LinearLayout servicesContainer;
	private Button buttonConfirm;
	private LayoutInflater inflater;
	private ArrayList<ToggleButton> buttons;
	/**
	 * The toggle whose last change set the selection; its checked state at confirm time decides
	 * between activation (1) and deactivation (0).
	 */
	private ToggleButton affectedButton;
	/**
	 * Status ids of the services already active, read once here; each contains call on it is a
	 * substring test on this string, so later changes are not seen by this screen.
	 */
	private String servicesGroup;

	public MarketServicesLayout(Context context, MarketsParser.MarketCategory marketCategory) {
		super(context);
		this.context = context;
		if (marketCategory != null) {
			services = marketCategory.getServices();
		}
		servicesGroup = MainApplication.repository.getAvailableServicesStatusIds();

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layout = (LinearLayout) inflater.inflate(R.layout.settings_market_services_layout, this);

		servicesContainer = (LinearLayout) layout.findViewById(R.id.servicesContainer);

		buttonConfirm = (Button) findViewById(R.id.buttonConfirm);
		buttonConfirm.setOnClickListener(this);

		if (services != null) {
			int active_index = -1;
			buttons = new ArrayList<ToggleButton>();
			for (int i = 0; i < services.size(); i++) {
				final MarketsParser.MarketService service = services.get(i);

				LinearLayout item_container = new LinearLayout(context);
				final TextView textView = new TextView(context);
				textView.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_320x60);
				textView.setPadding(0, 0, 0, 0);
				textView.setGravity(Gravity.CENTER);
				textView.setMaxLines(2);
				textView.setEllipsize(TextUtils.TruncateAt.END);

				final ToggleButton toggleButton = new ToggleButton(context);
				toggleButton.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_320x60);
				// When several services match, the last one holds active_index and only that
				// button is checked below, though each match gets tag 1.
				if (servicesGroup.contains(service.getId())) {
					active_index = i;
					toggleButton.setTag(1);

				}
				textView.setText(service.getDescription());
				toggleButton.setGravity(Gravity.CENTER);
				String button_txt = service.getLabel();
				toggleButton.setPadding(0, 0, 0, 0);
				toggleButton.setTextOn(button_txt);
				toggleButton.setText(button_txt);
				toggleButton.setTextOff(service.getLabel());
				toggleButton.setTextColor(Color.WHITE);
				toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean isChecked) {
						buttonConfirm.setEnabled(true);
						
						if (isChecked) {
							CurrentState.currentSelectedMarketService = service;
							affectedButton = toggleButton;
							toggleButton.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_320x60_over);
							toggleButton.setTag(1);
							// The other buttons get tag 0 before being unchecked, so their own
							// listener runs the else branch without taking over the selection.
							for(ToggleButton b : buttons) {
								if (b != toggleButton) {
									b.setTag(0);
									b.setChecked(false);
								}
							}
						} else {
							// Tag 1 means the button was checked before, either initially active
							// or picked by the user, so unchecking it by hand makes it the target
							// of a deactivation; untagged buttons only get their background reset.
							if (toggleButton.getTag() != null) {
								int isChangingToOpposite = (Integer) toggleButton.getTag();
								if (isChangingToOpposite == 1) {
									CurrentState.currentSelectedMarketService = service;
									affectedButton = toggleButton;
								}
							}
							toggleButton.setBackgroundResource(it.velreria.vimar.lib.R.drawable.bg_empty_320x60);
						}

					}
				});
				buttons.add(toggleButton);
		
				item_container.addView(toggleButton);
				item_container.addView(textView);
				servicesContainer.addView(item_container);
			}
			if (active_index != -1) {
				// Checking after the listeners are attached runs the checked branch, so the active
				// button gets the highlighted background; it also sets the selection and enables
				// confirm, which the next two lines undo.
				buttons.get(active_index).setChecked(true);
			}
		}

		// Clearing the selection and disabling confirm means only a change made by the user can
		// send a request; affectedButton still points at the initially active button.
		CurrentState.currentSelectedMarketService = null;
		buttonConfirm.setEnabled(false);
	}

	@Override
	public void resume() {

	}

	@Override
	public void destroy() {
	}

	@Override
	public void saveChanges() {
	}

	@Override
	public void onClick(View view) {
		if (view == buttonConfirm) {
			if (CurrentState.currentSelectedMarketCategory == null) return;
			if (CurrentState.currentSelectedMarketService == null) return;
			if (affectedButton == null) return;
			int requestStatus = affectedButton.isChecked() ? 1 : 0;
			
			// Deactivation targets the first listed service that is currently active; with
			// services A, B, C and only B active, unchecking B sends status 0 for B, and with none
			// active the click does nothing.
			if (requestStatus == 0) {
				boolean found = false;
				for(int i = 0; i < services.size(); i++ ) {
					if (servicesGroup.contains(services.get(i).getId())) {
						CurrentState.currentSelectedMarketService = services.get(i);
						found = true;
						break;
					} 
				}
				if (!found) {
					return;
				}
			} else if (servicesGroup.contains(CurrentState.currentSelectedMarketService.getId())) {
					return;
			}
			if (VimarCommonUtils.fastNetworkCheck(context)) {
				String activate_message = context.getString(R.string.activate_service) +" " + CurrentState.currentSelectedMarketService.getLabel() + "?";
				String deactivate_message = context.getString(R.string.deactivate_service) +" " + CurrentState.currentSelectedMarketService.getLabel() + "?";
				String s = requestStatus == 1 ? activate_message : deactivate_message;
				// Copied into a final local for the dialog listener, while service and category
				// are read from CurrentState only when OK is pressed.
				final int i = requestStatus;
				new AlertDialog.Builder(context)
				.setIcon(it.velreria.vimar.lib.R.drawable.icon)
				.setTitle(getResources().getString(R.string.service_activation))
				.setMessage(s)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// onDemand's boolean picks the toast: true shows request_sent, false shows
						// the no-network text.
						boolean result = MainActivity.getInstance().onDemand(CurrentState.currentSelectedMarketService.getId(), CurrentState.currentSelectedMarketCategory.getId(), i);
						if (result) {
							Toast.makeText(context, R.string.request_sent, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, R.string.no_network_title, Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(it.velreria.vimar.lib.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.setCancelable(false)
				.show();
			} else {
				// When the quick network check fails, no dialog opens and no request is sent; a
				// notification dialog is shown instead.
				NotificationDialog.showDialog(context, null, false, 5);
			}
		}
	}

}
