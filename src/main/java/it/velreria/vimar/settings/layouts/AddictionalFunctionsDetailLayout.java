/*
 * Edit screen for one configurable item of type ADDICTIONAL, with a single-line description field
 * and two spinners filled from VimarConstants.ADDICTIONAL_FUNCTIONS and
 * VimarConstants.VIDEOCAM_TARGAS, each preselected from the item's stored values. The spinner
 * listeners keep selected_funct and selected_targa in step with the user's choice. Confirm clears
 * the cancel flag and calls saveChanges to insert or update the item through ContentDataWrapper.
 * It then starts a background thread that reads back the ADDICTIONAL items and broadcasts them as
 * ConfigItem parcelables, and switches back to the list layout. Cancel calls reset and switches
 * back the same way.
 */
package it.velreria.vimar.settings.layouts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import it.velreria.vimar.lib.model.VimarConstants;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.beans.ConfigItem;
import it.velreria.vimar.settings.utils.DoneOnEditorActionListener;
import it.velreria.vimar.settings.utils.Utils;

import java.util.ArrayList;

public class AddictionalFunctionsDetailLayout extends SwitchableLayout implements View.OnClickListener{
    private ContentDataWrapper wrapper;
    private LayoutInflater inflater;
    private ConfigurableItemDTO item;
    private Context ctx;
    private EditText descriptionField;
    private Spinner functionList;
    private String selected_funct = null;
    /**
     * Captured in the constructor so reset can write the loaded function and description back.
     */
    private String original_funct = null;
    private String original_descr = "";
    private Spinner targaList;
    private String selected_targa = null;
    private LinearLayout layout;
    /**
     * True when the constructor got a null item and built a new one; saveChanges then adds instead
     * of updating, and clears it after the first add.
     */
    private boolean insertFlag = false;
    /**
     * Starts true, so saveChanges only touches storage once Confirm has set it to false; while it
     * is true, saveChanges just copies the form into the in-memory item.
     */
    private boolean cancel = true;

    public AddictionalFunctionsDetailLayout(Context ctx, ConfigurableItemDTO item){
        super(ctx);
        this.ctx = ctx;

        this.item = item;

        // A null item means a new entry; it is typed ADDICTIONAL up front, which is the type the
        // list screen and the broadcast query by.
        if(null == this.item){
            this.item = new ConfigurableItemDTO();
            this.item.setItem_type("ADDICTIONAL");
            insertFlag = true;//Indica se si sta facendo un'inserimento di una nuova funzione
        }

        wrapper = new ContentDataWrapper(ctx);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to this view and returns that root, so
        // layout is this view itself holding detailContainer and both buttons.
        layout = (LinearLayout)inflater.inflate(R.layout.settings_detail_layout, this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ////////////////////////////////////////////////////////////////////////////////////
        //Ora riempo il centro della schermata: layout comune
        LinearLayout frame = (LinearLayout) layout.findViewById(R.id.detailContainer);
        //creo linear layout da inserire dentro il frame
        LinearLayout linear = new LinearLayout(ctx);
        linear.setOrientation(LinearLayout.VERTICAL);
        //Creo il campo descrizione pulsante
        descriptionField = new EditText(ctx);
        descriptionField.setSingleLine(true);
        descriptionField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        descriptionField.setOnEditorActionListener(new DoneOnEditorActionListener());
        if(null != this.item) 
            original_descr = this.item.getDescription();
        descriptionField.setText(original_descr);
        linear.addView(descriptionField);
        //Creo la lista delle funzioni aggiuntive
        String[] functions = VimarConstants.ADDICTIONAL_FUNCTIONS;
        int pos = 0;
        // Both start equal; original_funct stays fixed for reset while selected_funct follows the
        // spinner.
        original_funct = selected_funct = this.item.getFunction();
        // Linear search for the stored function among the options; pos stays 0, the first option,
        // when the stored value is not in the list.
        try{
            for(int i=0;i<functions.length;i++){
                if(functions[i].equals(selected_funct)){
                    pos = i;
                    break;
                }
            }
        }
        catch(Exception e){}
        // Inflated without a parent so it can be added to linear by hand below.
        functionList = (Spinner) inflater.inflate(it.velreria.vimar.lib.R.layout.settings_spinner_layout, null);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, functions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        functionList.setAdapter(adapter);
        functionList.setSelection(pos);
        functionList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                selected_funct = (String)parent.getItemAtPosition(pos);               
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        linear.addView(functionList);
        // The function spinner sits inside linear under the description, while the targa spinner
        // is added straight to frame after linear.
        frame.addView(linear);
        //ora creo la lista per le targhe videocamere
        String[] targas = VimarConstants.VIDEOCAM_TARGAS;
        pos = 0;
        // A null targa is treated as an empty string; if that is not among VIDEOCAM_TARGAS, the
        // search leaves the first entry preselected.
        selected_targa = (this.item.getTarga() == null)? "" : this.item.getTarga();
        try{
            for(int i=0;i<targas.length;i++){
                if(targas[i].equals(selected_targa)){
                    pos = i;
                    break;
                }
            }
        }
        catch(Exception e){}
        targaList = (Spinner) inflater.inflate(it.velreria.vimar.lib.R.layout.settings_spinner_layout, null);
        ArrayAdapter<String> targaAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, targas);
        targaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targaList.setAdapter(targaAdapter);
        targaList.setSelection(pos);
        targaList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                selected_targa = (String)parent.getItemAtPosition(pos);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        frame.addView(targaList);
        //Ora faccio il set delle funzioni per i pulsanti in basso dello schermo: onclick ed icone
        Button cancelButton = (Button) layout.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // Restores the loaded description and function in storage before leaving.
                reset();
                VimarSettingsActivity.getInstance().switchLayout(AddictionalFunctionsDetailLayout.this, new AddictionalFunctionsLayout(ctx));

            }
        });
        Button confirmButton = (Button) layout.findViewById(R.id.buttonConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Must be cleared before saveChanges, which otherwise skips every storage write.
                cancel = false;
                saveChanges();
                // Created here so the runnable can capture it as final; it is filled on the worker
                // thread.
                final ArrayList<ConfigItem> functions = new ArrayList<ConfigItem>();
                // The read-back and broadcast run off the UI thread and start only after
                // saveChanges has returned; the screen switch below does not wait for them.
                Thread t = new Thread(new Runnable() {
					
					public void run() {
		                ArrayList<ConfigurableItemDTO> items = wrapper.getConfigurableItemByType("ADDICTIONAL");
		                if(items != null){
		                    for(ConfigurableItemDTO confItem : items){
			                    // Each stored item becomes a ConfigItem of function, targa and
			                    // description, with 1 as the fourth argument for every entry.
			                    ConfigItem function = new ConfigItem(confItem.getFunction(), confItem.getTarga(), confItem.getDescription(), 1);
			                    functions.add(function);
		                    }
		                }
		    			Bundle b = new Bundle();
		    			b.putParcelableArrayList("ADITIONAL_FUNCTIONS_KEY", functions);
		    			// Receivers get the whole current list under ADITIONAL_FUNCTIONS_KEY, not
		    			// just the edited item.
		    			Intent sendingIntent = new Intent("com.vimar.vts10itf.VTS10_CONFIG_UPDATE");
		    			sendingIntent.putExtras(b);
		    			ctx.sendBroadcast(sendingIntent);
						
					}
				});
                t.start();

                VimarSettingsActivity.getInstance().switchLayout(AddictionalFunctionsDetailLayout.this, new AddictionalFunctionsLayout(ctx));
             }
        });
       ////////////////////////////////////////////////////////////////////////////////
    }
    /**
     * Hides the soft keyboard that the description field may have opened, using the field's window
     * token.
     */
    public void destroy() {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(descriptionField.getWindowToken(), 0);
    }
    public void resume() {
    }
    public void saveChanges() {
            // These three copies run on every call, even while cancel is true; only the branches
            // below write to storage.
            this.item.setDescription(descriptionField.getText().toString());
            this.item.setFunction(selected_funct);
            this.item. setTarga(selected_targa);
        if(insertFlag && !cancel){//Stiamo facendo un'inserimento 
            //Estraggo un arraylist di tipo ItemType e conto quanti elementi ci sono dentro;
            //così da assegnare l'indice giusto al nuovo elemento
                ArrayList<ConfigurableItemDTO> items = wrapper.getConfigurableItemByType("ADDICTIONAL");
                int i = (items == null)? 0 : items.size();
            this.item.setOrder_index(i+1);
    
            wrapper.addConfigurableItem(this.item);
            this.insertFlag = false;//una volta che ho salvato tutte le modifiche si sottointende che non 
            //sto più facendo un'inserimento
            Utils.setReloadFlag(wrapper);
        }
        else if(!cancel){//Non stiamo facendo un'inserimento ma solamente un'aggiornamento
            // An existing item, or a new one already added once, is updated in place.
            wrapper.updateConfigurableItem(this.item);
        }
    }
    public void onClick(View v) {

    }

    public void reset(){
        // Only description and function are put back; the values are stored with an update.
        item.setDescription(original_descr);
        item.setFunction(original_funct);
        wrapper.updateConfigurableItem(item);
    }
}
