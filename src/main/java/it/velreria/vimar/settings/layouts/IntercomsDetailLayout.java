package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.lib.beans.ConfigurableItemDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.SwitchboardBean;
import it.velreria.vimar.settings.utils.DoneOnEditorActionListener;
import it.velreria.vimar.settings.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Layout that allows editing/adding of the configuration of a given intercom 
 * (device to receive call)
 */
public class IntercomsDetailLayout extends SwitchableLayout implements View.OnClickListener{

	/*Targa of selected element*/
	@SuppressWarnings("unused")
	private String selected_targa = null;
	/*ID of selected element*/
	private String selected_id = null;
	/*original ID of selected element, used to restore on cancellation*/
	private String original_id =  null;
	/*original Description of selected element, used to restore on cancellation*/
	private String original_descr = "";
	/*Flag indicating that this layout was called to add a new object, if false we are editing*/
	private boolean insertFlag = false;
	/*Flag to indicate wheter to restore original values (aka cancel)*/
	private boolean cancel = false;
	/*Content data wrapper obj to access the db*/
	private ContentDataWrapper wrapper;
	/*Context within which this layout is displayed*/
	private Context ctx;
	/*Bean containing data for the intercom*/
	private ConfigurableItemDTO item = null;
	/*Layout that holds the editable elements*/
	private LinearLayout layout;
	/*Layout inflater to inflate the graphic objects*/
	private LayoutInflater inflater;
	/*Edit field to hold the item description*/
	private EditText descriptionField;
	/*Spinner object to select the intercom id*/
	private Spinner idList;

	/*Highest switchboard number shown in spinner*/
	private static final int SWITCHBOARD_NUMBERS = 200;
	/*Values of secondary switchboard*/
	private static final String[] SECONDARY_SWITCHBOARD = {"201", "202", "203", "204"};

	/**
	 * @param context
	 * @param passedItem
	 */
	public IntercomsDetailLayout(Context context, ConfigurableItemDTO passedItem) {

		super(context);

		ctx = context;
		item = passedItem;

		// A null item means insert mode: a fresh INTERCOM item is created and saveChanges will add
		// it rather than update it.
		if(item==null){
			item = new ConfigurableItemDTO();
			item.setItem_type("INTERCOM");
			insertFlag = true;
		}

		wrapper = new ContentDataWrapper(context);

		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.settings_detail_layout, this);
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout frame = (LinearLayout) layout.findViewById(R.id.detailContainer);

		descriptionField = new EditText(context);
		descriptionField.setSingleLine(true);
		descriptionField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		descriptionField.setOnEditorActionListener(new DoneOnEditorActionListener());
		if(item != null){
			original_descr = item.getDescription();
		}
		descriptionField.setText(original_descr);
		frame.addView(descriptionField);

		ArrayList<SwitchboardBean> switchBoards = new ArrayList<SwitchboardBean>();
		int pos = 1;

		selected_id = (item.getValue()==null?"":item.getValue());
		original_id = selected_id;

		try {
			SwitchboardBean switchboardBean;

			// Builds entries 0 to 200 inclusive (201 entries), so entry i sits at list position i.
			// Entry 0 carries the switchboard label instead of its number.
			for (int i = 0; i <= SWITCHBOARD_NUMBERS; i++) {

				if(i == 0)
					switchboardBean = new SwitchboardBean(i+"", context.getString(R.string.label_switchboard)+"");				
				else
					switchboardBean = new SwitchboardBean(i+"", i+"");

				switchBoards.add(switchboardBean);

				// Records the position of the stored value. If nothing matches, position 1 stays
				// selected.
				if (((switchboardBean.getId()) + "").equals(selected_id)) {
					pos = i;
				}
			}
		} catch (Exception e) {
		}

		switchBoards.add(new SwitchboardBean(SECONDARY_SWITCHBOARD[0], context.getString(R.string.label_secondary_switchboard_201)));
		switchBoards.add(new SwitchboardBean(SECONDARY_SWITCHBOARD[1], context.getString(R.string.label_secondary_switchboard_202)));
		switchBoards.add(new SwitchboardBean(SECONDARY_SWITCHBOARD[2], context.getString(R.string.label_secondary_switchboard_203)));
		switchBoards.add(new SwitchboardBean(SECONDARY_SWITCHBOARD[3], context.getString(R.string.label_secondary_switchboard_204)));

		// binarySearch needs a sorted array. These four strings are in ascending order, and a miss
		// returns a negative index.
		int secondaryPos = Arrays.binarySearch(SECONDARY_SWITCHBOARD, selected_id);
		if(secondaryPos > -1){
			// Secondary entries follow the 201 numbered ones. For example, "202" is found at index
			// 1, giving 1 + 1 + 200 = 202, its list position.
			pos = secondaryPos + 1 + SWITCHBOARD_NUMBERS;
		}
		
		idList = (Spinner) inflater.inflate(it.velreria.vimar.lib.R.layout.settings_spinner_layout, null);
		ArrayAdapter<SwitchboardBean> idAdapter = new ArrayAdapter<SwitchboardBean>(ctx, android.R.layout.simple_spinner_item, switchBoards);
		idAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		idList.setAdapter(idAdapter);
		idList.setSelection(pos);

		idList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,	int pos, long id) {
				// selected_id always holds the id of the current spinner entry, and saveChanges
				// stores it as the item value.
				selected_id = ((SwitchboardBean)(parent.getItemAtPosition(pos))).getId();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		
		});

		frame.addView(idList);

		Button cancelButton = (Button) layout.findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new android.view.View.OnClickListener(){

			public void onClick(View v) {
				// reset sets cancel, so any later saveChanges on this instance writes nothing.
				reset();
				VimarSettingsActivity.getInstance().switchLayout(IntercomsDetailLayout.this, new IntercomsLayout(ctx));
			}
			
		});
		
		Button confirmButton = (Button) layout.findViewById(R.id.buttonConfirm);
		confirmButton.setOnClickListener(new android.view.View.OnClickListener(){

			public void onClick(View v) {
				// Changes are saved before switching back to the list, which is rebuilt from the
				// db.
				saveChanges();
				VimarSettingsActivity.getInstance().switchLayout(IntercomsDetailLayout.this, new IntercomsLayout(ctx));
			}
			
		});
	}

	@Override
	/**
	 * Does nothing
	 */
	public void onClick(View v) {
	}

	@Override
	/**
	 * Hides the soft keyboard
	 */
	public void destroy() {

		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(descriptionField.getWindowToken(), 0);

	}

	@Override
	/**
	 * This method is called to save changes performed on item attributes
	 */
	public void saveChanges() {
		
		// Skipped entirely once reset has run.
		if(!cancel){
			item.setDescription(descriptionField.getText().toString());
			item.setTarga(selected_targa);
			item.setValue(selected_id);

			if(insertFlag){
				ArrayList<ConfigurableItemDTO> items = wrapper.getConfigurableItemByType("INTERCOM");
				// A new item goes after the existing ones. For example, with 3 intercoms stored it
				// gets order_index 4.
				int i = items==null?0:items.size();

				item.setOrder_index(i+1);
				wrapper.addConfigurableItem(item);
				// Cleared so a second save of the same instance updates the row instead of adding
				// it again.
				insertFlag=false;
			}
			else{
				wrapper.updateConfigurableItem(item);
			}

			// Every successful save raises the reload flag through Utils.
			Utils.setReloadFlag(wrapper);
		}
	}

	/**
	 * Reset the changes made to item object on db (used to cancel edit)
	 */
	public void reset(){
		// Restores the original description and id and writes them back, then blocks further
		// saves.
		item.setDescription(original_descr);
		item.setValue(original_id);
		wrapper.updateConfigurableItem(item);
		cancel=true;
	}

	@Override
	/**
	 * Does nothing
	 */
	public void resume() {
	}
}
