/*
 * Shows the video cameras stored as configurable items of type VIDEOCAM as a reorderable table in
 * the settings screen. Each row can change its icon, open a detail layout, move up or down, or
 * delete its item. Every change writes through ContentDataWrapper and sets the reload flag. The
 * shared items list mirrors the table rows, and layoutContents re-reads it from storage after each
 * change. A delete marks the main activity for refresh in destroy and, for items with a targa,
 * broadcasts the remaining such cameras.
 */
package it.velreria.vimar.settings.layouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.ConfigItem;
import it.velreria.vimar.settings.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class VideocamsLayout extends SwitchableLayout implements View.OnClickListener {
	private LayoutInflater inflater;
	private LinearLayout frame;
	private TableLayout table;
	private ScrollView scrollv;
	private ImageButton add;
	private Context ctx;
	private Dialog dialog;
	private ContentDataWrapper wrapper;
	private ArrayList<ConfigurableItemDTO> items;
	/**
	 * Builds the view tree: a scroll view holding the calibration button above the item table,
	 * plus an add button in the command bar, then fills the table.
	 */
	public VideocamsLayout (Context context) {
		super(context);
		ctx = context;
		// One Dialog serves both the icon picker and the delete confirmation; each opening
		// replaces its content view.
		dialog = new Dialog(context);
		wrapper = new ContentDataWrapper(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this layout as root, inflate attaches the frame and returns this layout itself, so
		// the later findViewById calls search the whole tree.
		frame = (LinearLayout) inflater.inflate(R.layout.settings_frame_layout, this);
		// Inflated without a parent so it can be placed inside the vertical container below the
		// calibration button.
		table = (TableLayout) inflater.inflate(R.layout.settings_table_layout, null);
		scrollv = (ScrollView) frame.findViewById(R.id.VimarContentFrame);
		LinearLayout linear = new LinearLayout(context);
		LinearLayout.LayoutParams linearParams =
				new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		linear.setOrientation(LinearLayout.VERTICAL);
		Button button = new Button(ctx);
		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		button.setText(R.string.calibrate_video);
		button.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_289x60);

		button.setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e(this.getClass().getSimpleName(),"Calibrate Video");

				// Replaces this layout with the calibration layout through the settings activity
				// singleton.
				VimarSettingsActivity.getInstance().switchLayout(VideocamsLayout.this, new VideoCalibrationLayout(ctx));
			}
		}
				);

		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		RelativeLayout relative = new RelativeLayout(context);
		relative.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		relative.addView(button);
		linear.addView(relative);
		linear.addView(table);
		scrollv.addView(linear, linearParams);

		// Setup command bar
		add = new ImageButton (ctx);
		add.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
		add.setImageDrawable(getResources().getDrawable(R.drawable.add_button));
		add.setOnClickListener(this);
		LinearLayout commandBar = (LinearLayout) frame.findViewById(R.id.VimarCommandBar);
		commandBar.addView(add);
		// Must run after table is created, since it fills table with rows.
		layoutContents();
	}
	/**
	 * Set only after a confirmed delete; destroy reads it to decide whether the main activity
	 * refreshes.
	 */
	private boolean refreshMain = false;
	/**
	 * Clears and rebuilds every row and replaces items with a fresh list from storage, so row
	 * objects always belong to the current list; a null result leaves the table empty.
	 */
	private void layoutContents () {
		// Remove all rows
		table.removeAllViews();
		// Fill the rows
		items = wrapper.getConfigurableItemByType("VIDEOCAM");
		if (items != null) {
			for (ConfigurableItemDTO item : items) {
				table.addView(new VideocamContentTableRow(ctx, item));
			}
		}
	}
	@Override
	public void onClick(View v) {
		if (v == add) {
			// Open the detail layout for a new camera
			VimarSettingsActivity.getInstance().switchLayout(this, new VideocamsDetailLayout(ctx, null));
		}
	}
	@Override
	public void resume() {

	}
	@Override
	public void destroy() {
		// The refresh runs on a new thread so that destroy returns without waiting for it.
		if (refreshMain) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					MainActivity.getInstance().refresh();
				}
			}).start();
		}
	}
	@Override
	public void saveChanges() {
		// Renumbers from list position, 1-based: after swapping A and B in [A,B,C], B gets 1, A
		// gets 2 and C gets 3, and all three are written. An empty or null list writes nothing and
		// leaves the reload flag unset.
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setOrder_index(i + 1);
				wrapper.updateConfigurableItem(items.get(i));
			}
			Utils.setReloadFlag(wrapper);
		}
	}
	/**
	 * Move up the item pointed by position
	 * @param position
	 * @return new position
	 */
	public int moveUp (int position) {
		// Saving must come before layoutContents, because the re-read list replaces the swapped
		// one and keeps the new order only through what saveChanges wrote. At position 0, swapping
		// with -1 throws, the list is untouched, and 0 is returned.
		try {
			Collections.swap(items, position, position - 1);
			saveChanges();
			layoutContents();
			position--;
		} catch (IndexOutOfBoundsException e) {
			return position;
		}
		return position;
	}
	/**
	 * Move down the item pointed by position
	 * @param position
	 * @return new position
	 */
	public int moveDown (int position) {
		// Same as moveUp but toward the end; on the last row, index size is out of range, so
		// nothing changes and the same position comes back.
		try {
			Collections.swap(items, position, position + 1);
			saveChanges();
			layoutContents();
			position++;
		} catch (IndexOutOfBoundsException e) {
			return position;
		}
		return position;
	}

	/**
	 * One table row per item: a non-clickable order number, an icon button, a label that opens the
	 * detail layout, move up, move down and delete.
	 */
	private class VideocamContentTableRow extends TableRow implements View.OnClickListener {
		private ImageButton changeIcon, moveUp, moveDown, delete;
		Button label;
		private ConfigurableItemDTO item;
		private Context context;
		public VideocamContentTableRow(Context c, ConfigurableItemDTO item) {
			super(c);
			this.item = item;
			context = c;
			Button position = new Button (c);
			position.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			position.setText("" + item.getOrder_index());
			position.setPadding(0, 0, 0, 0);
			position.setClickable(false);

			changeIcon = new ImageButton(c);
			// A missing or empty image name gets the default camera icon, and the name is stored
			// on the item in memory; it reaches storage on the next saveChanges.
			if (item.getImage_name() != null && item.getImage_name().length() != 0) {
				int id = Utils.getImageId(ctx, item.getImage_name());
				// An id of 0 or less leaves the icon button without an image.
				if (id > 0) {
					changeIcon.setImageDrawable(getResources().getDrawable(id));
				}
			} else {
				changeIcon.setImageDrawable(getResources().getDrawable(it.velreria.vimar.lib.R.drawable.icon_videocam));
				item.setImage_name("icon_videocam");
			}
			changeIcon.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_111x60);
			changeIcon.setOnClickListener(this);
			label = new Button (c);
			label.setText(item.getDescription());
			label.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_289x60);
			label.setOnClickListener(this);

			moveUp = new ImageButton(c);
			moveUp.setImageDrawable(getResources().getDrawable(R.drawable.icon_moveup));
			moveUp.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			moveUp.setOnClickListener(this);
			moveDown = new ImageButton(c);
			moveDown.setImageDrawable(getResources().getDrawable(R.drawable.icon_movedown));
			moveDown.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_square);
			moveDown.setOnClickListener(this);
			delete = new ImageButton(c);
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
		@Override
		public void onClick(View v) {
			if (v == changeIcon) {
				dialog.setTitle(ctx.getResources().getString(R.string.choose_icon));
				LinearLayout popup = (LinearLayout)inflater.inflate(R.layout.settings_popup, null);
				LinearLayout content =(LinearLayout) popup.findViewById(R.id.popupContent);
				Button cancelPopupButton = (Button) popup.findViewById(R.id.cancel_popup_button);
				cancelPopupButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});

				// Offers every drawable that Utils returns for this prefix; choosing one writes
				// the name to the item, sets the reload flag and rebuilds the table before the
				// dialog closes.
				ArrayList<String> list = Utils.getListDrawables("amb_");
				for (final String iconName : list) {
					ImageButton butt = new ImageButton(context);
					int id = Utils.getImageId(ctx, iconName);
					butt.setImageDrawable(getResources().getDrawable(id));
					butt.setBackgroundResource(it.velreria.vimar.lib.R.drawable.button_bg_111x60);

					butt.setOnClickListener(new View.OnClickListener() {
						// Copies the loop variable into the listener so each button keeps its own
						// icon name.
						String name = iconName;
						@Override
						public void onClick(View v) {
							try {
								item.setImage_name(name + "");
								wrapper.updateConfigurableItem(item);
								Utils.setReloadFlag(wrapper);
								layoutContents();
							} catch (Exception e) {
								
							}
							dialog.dismiss();
						}
					});

					content.addView(butt);
				}

				dialog.setContentView(popup);
				dialog.show();
			} else if (v == label) {
				VimarSettingsActivity.getInstance().switchLayout(VideocamsLayout.this, new VideocamsDetailLayout(context, item));
			} else if (v == moveUp) {
				// indexOf finds the row's item in the current list; a result of -1 makes the swap
				// throw, which moveUp catches, so nothing moves.
				moveUp(items.indexOf(item));
			} else if (v == moveDown) {
				moveDown(items.indexOf(item));

			} else if (v == delete) {
				dialog.setTitle(getResources().getString(R.string.delete_item));
				LinearLayout popup = (LinearLayout)inflater.inflate(R.layout.settings_popup, null);
				LinearLayout content =(LinearLayout) popup.findViewById(R.id.popupContent);
				TextView message = new TextView(context);
				message.setText(getResources().getString(R.string.msg_confirm_delete_item));
				content.addView(message);
				Button cancelPopupButton = (Button) popup.findViewById(R.id.cancel_popup_button);
				cancelPopupButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button okPopupButton = (Button) popup.findViewById(R.id.ok_popup_button);
				okPopupButton.setVisibility(View.VISIBLE);
				okPopupButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes the item from storage and from the list, then renumbers the rest
						// so order indices stay contiguous from 1.
						wrapper.removeConfigurableItem(item);
						items.remove(item);
						VideocamsLayout.this.saveChanges();
						layoutContents();
						dialog.dismiss();
						refreshMain = true;
						// Only deleting an item that has a targa triggers the broadcast of the
						// remaining cameras.
						if (item.getTarga() != null) {
							final ArrayList<ConfigItem> cameras = new ArrayList<ConfigItem>();
							new Thread (
							new Runnable () {

								@Override
								public void run() {
									// Re-reads the items from storage on the worker thread, so the
									// list reflects the delete; a local here hides the outer items
									// field.
									ArrayList<ConfigurableItemDTO> items = wrapper.getConfigurableItemByType("VIDEOCAM");
									if (items != null) {
										for (ConfigurableItemDTO confItem : items) {
											if (confItem.getTarga() != null) {
												// Only items with a non-null targa become ConfigItem
												// entries, built from value, targa and description
												// with 0 as the last argument.
												ConfigItem camera = new ConfigItem(confItem.getValue(), confItem.getTarga(), confItem.getDescription(), 0);
												cameras.add(camera);
											}
										}
									}
									Bundle bundle = new Bundle();
									bundle.putParcelableArrayList("ANALOG_CAMERAS_KEY", cameras);
									// Broadcasts the camera list, which may be empty, under the
									// fixed action with the bundle key ANALOG_CAMERAS_KEY.
									Intent sendingIntent = new Intent("com.vimar.vts10itf.VTS10_CONFIG_UPDATE");
									sendingIntent.putExtras(bundle);
									ctx.sendBroadcast(sendingIntent);
								}
							}
							).start();
						}
					}
				});
				dialog.setContentView(popup);
				dialog.show();
			}
		}
	}
}
