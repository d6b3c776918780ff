/*
 * Lists the ADDICTIONAL configurable items as table rows, each with its order number, icon,
 * description button, move up, move down and delete buttons, plus an add button in the command
 * bar. The items field holds the list last loaded by layoutContents. Reordering swaps entries in
 * it, saveChanges renumbers the entries 1..n and writes them back, and layoutContents then reloads
 * from storage and rebuilds the rows. One Dialog is shared by the icon chooser and the delete
 * confirmation. Tapping a description or the add button hands over to
 * AddictionalFunctionsDetailLayout through VimarSettingsActivity.switchLayout.
 */
package it.velreria.vimar.settings.layouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.ConfigItem;
import it.velreria.vimar.settings.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class AddictionalFunctionsLayout extends SwitchableLayout implements View.OnClickListener{
	private LayoutInflater inflater;
	private Context ctx;
	/**
	 * One Dialog for the whole screen; each popup replaces its content with setContentView before
	 * show.
	 */
	private Dialog dialog;
	private ImageButton add;
	private ContentDataWrapper wrapper;
	/**
	 * The rows are built from these same objects, so a row's item can be found here with indexOf;
	 * moves and deletes change this list in place before saveChanges stores the new positions.
	 */
	private ArrayList<ConfigurableItemDTO> items;
	private TableLayout table;
	private ScrollView scrollv;
	/**
	 * Built once and re-added on each rebuild; removeAllViews in layoutContents detaches it first,
	 * so adding it again does not fail because it already has a parent.
	 */
	private TableRow divider;
	private LinearLayout frame;
	
	public AddictionalFunctionsLayout(Context ctx){
		super(ctx);
		this.ctx = ctx;
		dialog = new Dialog(ctx);
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame = (LinearLayout) inflater.inflate(R.layout.settings_frame_layout, this);
		//Visualizzo il titolo di questa schermata
		TextView titleBar = (TextView) frame.findViewById(R.id.title_bar);
		titleBar.setText((getResources().getString(R.string.addictional_settings)).toUpperCase());
		////////////////////////////////////////////////////////////////////////////////////
		//Ora riempo il centro della schermata: layout comune
		wrapper = new ContentDataWrapper(ctx);
		// Wrapped in a vertical LinearLayout before going into the ScrollView, which accepts a
		// single direct child.
		table = (TableLayout) inflater.inflate(R.layout.settings_table_layout, null);
		scrollv = (ScrollView) frame.findViewById(R.id.VimarContentFrame);
		LinearLayout linear = new LinearLayout(ctx);
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.addView(table);
		scrollv.addView(linear, lparams);
        //Local bar
		//ora aggiungo i pulsanti a destra ed a sinistra dentro la local bar
		add = new ImageButton(ctx);
		add.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
		add.setImageDrawable(getResources().getDrawable(R.drawable.add_button));
		add.setOnClickListener(this);

		LinearLayout rightLocalBar = (LinearLayout) frame.findViewById(R.id.VimarCommandBar);
		rightLocalBar.addView(add);
		//creo la riga di testo divisoria
		divider = new TableRow(ctx);
		divider.setBackgroundResource(it.velreria.vimar.lib.R.drawable.separator);
		TextView dividerTextView = new TextView(ctx);
		dividerTextView.setText(ctx.getResources().getString(R.string.divider_text));
		divider.addView(dividerTextView);

		// Fills the table once here; later rebuilds follow reorders, icon changes and deletes.
		layoutContents();
	}
	/**
	 * Clears and rebuilds every row from a fresh query, so the rows show what storage holds. The
	 * divider goes right after the third row: 5 items give rows 1 to 3, then the divider, then
	 * rows 4 and 5, while fewer than three items show no divider.
	 */
	private void layoutContents(){
		table.removeAllViews();

		items = wrapper.getConfigurableItemByType("ADDICTIONAL");
		if(items != null){
			int cont = 0;
			for(ConfigurableItemDTO item : items){
				// The inner row is bound to this layout, so its clicks reach items, dialog,
				// wrapper and layoutContents.
				table.addView(this.new FunctContentTableRow(ctx, item));
				cont++;
				if(cont == 3){//inserisco la riga di testo divisorio
					table.addView(divider);
				}
			}
		}
	}
	public void onClick(View v) {
		if(v == add){
			// A null item tells the detail screen to create a new ADDICTIONAL entry.
			VimarSettingsActivity.getInstance().switchLayout(AddictionalFunctionsLayout.this, new AddictionalFunctionsDetailLayout(ctx, null));
		}
	}
	public void destroy() {

	}
	/**
	 * Renumbers from 1 in list order and updates each item: after swapping the first two of
	 * [A,B,C], B gets 1, A gets 2 and C keeps 3. Does nothing when items is null or empty.
	 */
	public void saveChanges() {
		if(items!=null)
			if(items.size()>0){
				for(int i = 0; i<items.size(); i++){
					items.get(i).setOrder_index(i+1);
					wrapper.updateConfigurableItem(items.get(i));
				}
			}
	}
	public void resume() {

	}

	private class FunctContentTableRow extends TableRow implements View.OnClickListener{
		private ConfigurableItemDTO item;
		private ImageButton changeIcon;
		Button label;
		private ImageButton moveUp;
		private ImageButton moveDown;
		private ImageButton delete;
		private Context context;

		public FunctContentTableRow(Context context, final ConfigurableItemDTO item){
			super(context);
			this.item = item;
			this.context = context;

			Button position = new Button(context);
			position.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			// A non-clickable label showing the stored order index.
			position.setText(""+ item.getOrder_index());
			position.setClickable(false);

			changeIcon = new ImageButton(context);
			//riempio l'icona con quella salvata nel database
			if(item.getImage_name() != null && item.getImage_name().length() != 0){
				int id = Utils.getImageId(ctx, item.getImage_name());
				if(id > 0)
					changeIcon.setImageDrawable(getResources().getDrawable(id));
			}else{
				//se non c'era un'icona noi inseriamo una predefinita
				changeIcon.setImageDrawable(getResources().getDrawable(it.velreria.vimar.lib.R.drawable.lci_lucescala_selezionabile));
				// The default name is set only on the in-memory item; it reaches storage on the
				// next update of this item, for example through saveChanges after a reorder.
				item.setImage_name("lci_lucescala_selezionabile");
			}
			changeIcon.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_111x60);
			changeIcon.setOnClickListener(this);
			
			label = new Button(context);
			label.setText(item.getDescription());
			label.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_289x60);
			label.setOnClickListener(this);
						
			moveUp = new ImageButton(context);
			moveUp.setImageDrawable(getResources().getDrawable(R.drawable.icon_moveup));
			moveUp.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			moveUp.setOnClickListener(this);
			
			moveDown = new ImageButton(context);
			moveDown.setImageDrawable(getResources().getDrawable(R.drawable.icon_movedown));
			moveDown.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			moveDown.setOnClickListener(this);
			
			delete = new ImageButton(context);
			delete.setImageDrawable(getResources().getDrawable(it.velreria.vimar.lib.R.drawable.icon_delete));
			delete.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			delete.setOnClickListener(this);

			addView(position);
			addView(changeIcon);
			addView(label);
			addView(moveUp);
			addView(moveDown);
			addView(delete);
		}
		public void onClick(View v) {
			// The tapped child is identified by reference to the row's own buttons.
			if(v == changeIcon){//caso in cui si vuol cambiare l'icona
				dialog.setTitle(ctx.getResources().getString(R.string.choose_icon));
				//creo la prima parte del layout del dialog che contiene il pulsante back
				LinearLayout popup = (LinearLayout)inflater.inflate(R.layout.settings_popup, null);
				LinearLayout content = (LinearLayout) popup.findViewById(R.id.popupContent);

				Button cancelPopupButton = (Button) popup.findViewById(R.id.cancel_popup_button);

				cancelPopupButton.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				//elenco delle icone selezionabili
				ArrayList<String> list = Utils.getListDrawables("lci_");
				for(final String name:list){
					ImageButton butt = new ImageButton(context);
					int id = Utils.getImageId(ctx, name);
					butt.setImageDrawable(getResources().getDrawable(id));
					butt.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_289x60);

					butt.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							try{
								// The chosen name is stored and the table rebuilt so the row shows
								// the new icon; any exception is swallowed and the dialog still
								// closes.
								item.setImage_name(""+name);
								wrapper.updateConfigurableItem(item);
								layoutContents();
							}catch(Exception e){

							}
							dialog.dismiss();
						}
					});
					content.addView(butt);
				}
				dialog.setContentView(popup);
				dialog.show();
			}
			else if(v == label){//si vanno ad editare i dettagli
				VimarSettingsActivity.getInstance().switchLayout(AddictionalFunctionsLayout.this, new AddictionalFunctionsDetailLayout(context, item));
			}
			else if(v == moveUp){
				// Swaps with the previous entry; on the top row the swap throws and is caught, so
				// nothing moves, but the reload flag is still set.
				moveUp(items.indexOf(item));
				Utils.setReloadFlag(wrapper);
			}else if(v == moveDown){
				moveDown(items.indexOf(item));
				Utils.setReloadFlag(wrapper);
			}
			else if(v ==delete){
				// Same popup layout as the icon chooser, with a confirm message and the OK button
				// made visible.
				dialog.setTitle(getResources().getString(R.string.delete_item));
				LinearLayout popup = (LinearLayout)inflater.inflate(R.layout.settings_popup, null);

				LinearLayout content = (LinearLayout) popup.findViewById(R.id.popupContent);
				TextView message = new TextView(context);
				message.setText(getResources().getString(R.string.msg_confirm_delete_item));
				content.addView(message);

				Button cancelPopupButton = (Button) popup.findViewById(R.id.cancel_popup_button);
				cancelPopupButton.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button okPopupButton = (Button) popup.findViewById(R.id.ok_popup_button);
				okPopupButton.setVisibility(Button.VISIBLE);
				okPopupButton.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// Removes the item from storage and from items, renumbers the rest and
						// rebuilds the table: deleting the second of 4 leaves indices 1, 2 and 3.
						wrapper.removeConfigurableItem(item);
						// out of the list too, or saveChanges still numbers it and leaves a gap
						items.remove(item);
						saveChanges();
						layoutContents();
						dialog.dismiss();
						Utils.setReloadFlag(wrapper);
						final ArrayList<ConfigItem> functions = new ArrayList<ConfigItem>();
						// Queries again after saveChanges so the broadcast carries the renumbered
						// list; the local items here shadows the field.
						Thread t = new Thread(new Runnable() {
							
							public void run() {
				                ArrayList<ConfigurableItemDTO> items = wrapper.getConfigurableItemByType("ADDICTIONAL");
				                if(items != null){
				                    for(ConfigurableItemDTO confItem : items){
					                    ConfigItem function = new ConfigItem(confItem.getFunction(), confItem.getTarga(), confItem.getDescription(), 1);
					                    functions.add(function);
				                    }
				                }
				    			Bundle b = new Bundle();
				    			b.putParcelableArrayList("ADITIONAL_FUNCTIONS_KEY", functions);
				    			Intent sendingIntent = new Intent("com.vimar.vts10itf.VTS10_CONFIG_UPDATE");
				    			sendingIntent.putExtras(b);
				    			ctx.sendBroadcast(sendingIntent);
				    			
							}
						});
						t.start();
						
					}
				});
				dialog.setContentView(popup);
				dialog.show();
			}
		}
	}
	/**
	 * Swaps with the previous entry, stores the new order and redraws, returning the new index:
	 * moveUp(2) on [A,B,C] gives [A,C,B] and returns 1. At index 0, swap fails before changing
	 * anything, and the old index comes back.
	 */
	public int moveUp(int index){
		try {
			Collections.swap(items, index, index-1);
			saveChanges();
			layoutContents();
			return index-1;
		} 
		catch(IndexOutOfBoundsException e){return index;}
	}
	/**
	 * Mirrors moveUp: moveDown(0) on [A,B,C] gives [B,A,C] and returns 1. On the last index, swap
	 * fails before changing anything, so nothing is saved and the index comes back unchanged.
	 */
	public int moveDown(int index){
		try {
			Collections.swap(items, index, index+1);
			saveChanges();
			layoutContents();
			return index+1;
		} 
		catch(IndexOutOfBoundsException e){return index;}

	}
}
