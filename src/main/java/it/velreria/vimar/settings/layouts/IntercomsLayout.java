package it.velreria.vimar.settings.layouts;

import android.app.Dialog;
import android.content.Context;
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
import it.velreria.vimar.settings.utils.Utils;

import java.util.ArrayList;

/**
 * This class manages the list presentation of intercoms (devices to receive call)
 */
public class IntercomsLayout extends SwitchableLayout implements View.OnClickListener {

	/*Reference to the context in which this layout is presented*/
	private Context ctx;
	/*Inflater instance used to display the graphics*/
	private LayoutInflater inflater;
	/*Layout used as frame onto which all the graphics are placed*/
	private LinearLayout frame;
	/*Table layout to present as a list the items*/
	private TableLayout table;
	/*Button to add items to the table*/
	private ImageButton add;
	/*Scroll view reference*/
	private ScrollView scrollv;
	/*List of items*/
	private ArrayList<ConfigurableItemDTO> items;
	/*Content data wrapper to read/write items on db*/
	private ContentDataWrapper wrapper;
	/*Text popup dialog to display messages on some functions*/
	private Dialog dialog;

	/**
	 * Instantiates the layout graphic and elements 
	 * @param context
	 */
	public IntercomsLayout(Context context) {
		super(context);
		ctx = context;
		dialog = new Dialog(ctx);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The frame is inflated with this view as parent, so its views belong to this layout.
		frame = (LinearLayout)inflater.inflate(R.layout.settings_frame_layout, this);

		wrapper = new ContentDataWrapper(context);

		table = (TableLayout) inflater.inflate(R.layout.settings_table_layout, null);

		scrollv = (ScrollView) frame.findViewById(R.id.VimarContentFrame);

		LinearLayout linear = new LinearLayout(context);
		RelativeLayout.LayoutParams linearParams = 
			new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		linear.setOrientation(LinearLayout.VERTICAL);

		// The table is wrapped in one LinearLayout because a ScrollView holds a single direct
		// child.
		linear.addView(table);

		scrollv.addView(linear, linearParams);

		add = new ImageButton(ctx);

		add.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
		add.setImageDrawable(getResources().getDrawable(R.drawable.add_button));

		add.setOnClickListener(this);

		LinearLayout commandBar = (LinearLayout) frame.findViewById(R.id.VimarCommandBar);
		commandBar.addView(add);

		layoutContents();

	}

	/**
	 * Re-read the list from db and shows it back
	 */
	private void layoutContents(){
		// Rows are cleared first so that repeated calls rebuild the table instead of appending
		// duplicates. The items field is replaced with the fresh db list each time.
		table.removeAllViews();

		items = wrapper.getConfigurableItemByType("INTERCOM");

		if(items != null){
			for(ConfigurableItemDTO item : items){
				TableRow row = new VideocamContentTableRow(ctx, item);
				table.addView(row);
			}
		}
	}

	/**
	 * Manages the click events coming from user
	 */
	public void onClick(View v) {

		if(v == add){
			// Passing null opens the detail layout in insert mode for a new INTERCOM item.
			VimarSettingsActivity.getInstance().switchLayout(this, new IntercomsDetailLayout(ctx, null));			
		}

	}

	@Override
	/**
	 * Does nothing
	 */
	public void destroy() {}

	@Override
	/**
	 * This method is called to save changes performed on items, and reorder them
	 */
	public void saveChanges() {

		// Rewrites order_index as 1 to n in the list's current order and stores each item. For
		// example, three items get 1, 2 and 3. With no items, nothing is written and the reload
		// flag is not set.
		if(items != null && items.size() > 0){
			for(int i = 0; i<items.size(); i++){
				items.get(i).setOrder_index(i+1);
				wrapper.updateConfigurableItem(items.get(i));
			}

			Utils.setReloadFlag(wrapper);
		}		
	}

	@Override
	/**
	 * Does nothing
	 */
	public void resume() {}

	/**
	 * This class extends TableRow to display one configuration object item in a graphically-pleasent way
	 */
	private class VideocamContentTableRow extends TableRow implements View.OnClickListener{

		/*Reference to the layout context, used to access resources*/
		private Context context;
		/*Item object associated with this row*/
		private ConfigurableItemDTO item;
		/*Button object used to show the label (i.e. the item description held in wrapper object)*/
		Button label;
		/*delete button object*/
		private ImageButton delete;
		/*button object to change the associated icon*/
		private ImageButton changeIcon;

		/**
		 * Instantiates the row and prepares it to be added as an individual object to the table 
		 * 
		 * @param context
		 * @param item
		 */
		public VideocamContentTableRow(Context context, ConfigurableItemDTO item) {
			super(context);

			this.item = item;
			this.context = context;

			Button position;
			position = new Button(context);
			position.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			// Shows the stored order_index as a non-clickable number cell.
			position.setText(""+item.getOrder_index());
			position.setClickable(false);


			changeIcon = new ImageButton(context);

			if(item.getImage_name() != null && item.getImage_name().length() != 0){
				int id = Utils.getImageId(IntercomsLayout.this.ctx, item.getImage_name());

				// Only a positive id is used; otherwise the icon button is left without an image.
				if(id > 0)
					changeIcon.setImageDrawable(getResources().getDrawable(id));
			}
			else{
				changeIcon.setImageDrawable(getResources().getDrawable(it.velreria.vimar.lib.R.drawable.icon_intercom));
				// The default icon name is set only in memory here. It reaches the db when this
				// item is next updated, for example by saveChanges.
				item.setImage_name("icon_intercom");
			}

			changeIcon.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_111x60);
			changeIcon.setOnClickListener(this);

			label = new Button(context);
			label.setText(item.getDescription());
			label.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_411x60);
			label.setOnClickListener(this);

			delete = new ImageButton(context);
			delete.setImageDrawable(getResources().getDrawable(it.velreria.vimar.lib.R.drawable.icon_delete));
			delete.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			delete.setOnClickListener(this);

			addView(position);
			addView(changeIcon);
			addView(label);
			addView(delete);

		}

		/**
		 * Manages the user input generated on the widgets of this row
		 */
		public void onClick(View v) {

			if(v == changeIcon){
				// One Dialog instance is shared by both popups of every row. setContentView
				// replaces whatever the previous popup showed.
				dialog.setTitle(ctx.getResources().getString(R.string.choose_icon));
				LinearLayout popup = (LinearLayout)inflater.inflate(R.layout.settings_popup, null);
				LinearLayout content = (LinearLayout)popup.findViewById(R.id.popupContent);
				Button cancelPopupButton = (Button) popup.findViewById(R.id.cancel_popup_button);
				cancelPopupButton.setOnClickListener(new android.view.View.OnClickListener(){

					public void onClick(View v) {
						dialog.dismiss();
					}

				});

				ArrayList<String> list = Utils.getListDrawables("amb_");

				ImageButton butt;
				int id;

				for (String name : list) {

					butt = new ImageButton(context);
					id = Utils.getImageId(IntercomsLayout.this.ctx, name);
					butt.setImageDrawable(getResources().getDrawable(id));

					butt.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_289x60);
					butt.setOnClickListener(new android.view.View.OnClickListener() {

						public void onClick(View v) {
							// Any failure while storing the new icon is ignored, and the popup
							// still closes.
							try {
								item.setImage_name(name+"");
								wrapper.updateConfigurableItem(item);
								Utils.setReloadFlag(wrapper);
								// The table is rebuilt so this row shows the new icon.
								layoutContents();
							} 
							catch (Exception e) {
							}

							dialog.dismiss();
						}
					});

					content.addView(butt);
				}

				dialog.setContentView(popup);

				dialog.show();
			} 
			else if(v == label){
				// Opens the detail layout on this existing item, so a confirm there updates rather
				// than inserts.
				VimarSettingsActivity.getInstance().switchLayout(IntercomsLayout.this, new IntercomsDetailLayout(context, item));
			}
			else if(v == delete){

				dialog.setTitle(getResources().getString(R.string.delete_item));
				LinearLayout popup = (LinearLayout)inflater.inflate(R.layout.settings_popup, null);
				LinearLayout content = (LinearLayout)popup.findViewById(R.id.popupContent);
				TextView message =  new TextView(context);
				message.setText(getResources().getString(R.string.msg_confirm_delete_item));
				content.addView(message); 

				Button cancelPopupButton = (Button) popup.findViewById(R.id.cancel_popup_button);
				cancelPopupButton.setOnClickListener(new android.view.View.OnClickListener(){

					public void onClick(View v) {
						dialog.dismiss();
					}

				});

				Button okPopupButton = (Button) popup.findViewById(R.id.ok_popup_button);
				// The OK button is made visible only for the delete popup; the icon popup leaves
				// it as the layout defines it.
				okPopupButton.setVisibility(View.VISIBLE);
				okPopupButton.setOnClickListener(new android.view.View.OnClickListener(){

					public void onClick(View v) {
						// Order matters: the item is removed from the db, then the in-memory list
						// is renumbered and saved, and then the table is rebuilt from the db.
						wrapper.removeConfigurableItem(item);
						items.remove(item);
						saveChanges();
						layoutContents();
						dialog.dismiss();
					}

				});

				dialog.setContentView(popup);
				dialog.show();
			}
		}

	}

}
