/*
 * Builds a settings panel that exports the app configuration into a chosen folder or restores it
 * from a chosen XML file. Two toggle buttons work as a mode switch, and onCheckedChanged keeps
 * exactly one of them checked. The browse button opens a FileBrowserDialog rooted at the external
 * SD path. A valid pick fills pathTextView and enables the confirm and cancel buttons. Confirm
 * asks again in an AlertDialog, then either exports through ImportExportUtils or hands the path to
 * the main activity for restore. Cancel clears the path and disables both buttons again.
 */
package it.velreria.vimar.settings.layouts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.activities.MainActivity;
import it.velreria.vimar.lib.beans.StatusFlagDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.ImportExportUtils;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.settings.activities.VimarSettingsActivity;
import it.velreria.vimar.settings.dialogs.SettingsDialogs;
import it.velreria.vimar.settings.utils.FileBrowserDialog;

import java.io.File;

/**
 * Represents the layout for save/restore configuration.
 * It is a somehow complex layout since it shows 2 {@link ToggleButton} 
 * for switching between save and restore and a few {@link Button}s.<br/>
 * Tags useful for identifying layout's elements:<br/>
 * <b>pathTextView</b>: path to the selected conf file<br/>
 * <b>buttonCancel</b>: button to clear path<br/>
 * <b>buttonConfirm</b>: button to confirm operation<br/>
 * <b>buttonBrowse</b>: button to open file browser<br/>
 */
public class SaveConfLayout extends SwitchableLayout implements OnCheckedChangeListener {

	private LayoutInflater inflater;
	private LinearLayout frame;
	private ToggleButton buttonSave;
	private ToggleButton buttonRestore;
	private TextView pathTextView;
	private Button buttonCancel;
	private Button buttonConfirm;
	private Button buttonBrowse;
	private Context ctx;
	private ContentDataWrapper wrapper;
	/**
	 * Status flag read again on every browse click; it decides whether an SD path is looked up.
	 */
	private StatusFlagDTO sdCardFlag;
	/**
	 * The browser currently open. The selection listeners read its current path through this
	 * field, so it must be assigned before show is called.
	 */
	private FileBrowserDialog dialog;

	/**
	 * Creates the view, initializing GUI components and setting listeners.
	 *
	 * @param context the context
	 */
	public SaveConfLayout(Context context) {
		
		super(context);
		
		this.ctx = context;
		
		wrapper = new ContentDataWrapper(context);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		frame = (LinearLayout) inflater.inflate(R.layout.settings_save_conf_layout, this);
		
		buttonSave = (ToggleButton) frame.findViewById(R.id.button1);
		// Save mode starts checked so that a mode is active from the start. It is set before this
		// layout is attached as listener, so onCheckedChanged does not run during construction.
		buttonSave.setChecked(true);
		buttonSave.setOnCheckedChangeListener(this);
		
		buttonRestore = (ToggleButton) frame.findViewById(R.id.button2);		
		buttonRestore.setOnCheckedChangeListener(this);
		
		pathTextView = (TextView)frame.findViewById(R.id.pathTextView);
		pathTextView.setText("");
		
		buttonCancel = (Button)frame.findViewById(R.id.buttonCancel);
		// Cancel and confirm stay disabled until the browser yields a valid path.
		buttonCancel.setEnabled(false);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buttonConfirm.setEnabled(false);
				buttonCancel.setEnabled(false);
				getPathTextView().setText("");	
			}
		});
		
		buttonConfirm = (Button)frame.findViewById(R.id.buttonConfirm);
		buttonConfirm.setEnabled(false);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checked toggle decides the action. The path must be non-empty before the
				// confirmation dialog is built.
				if(buttonSave.isChecked()){
					final String path = getPathTextView().getText().toString();
					
					if(!path.equals("") && path != null){
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setMessage(R.string.save_conf_question)
								.setCancelable(true)
								.setPositiveButton(getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												// The export writes to the chosen directory. On
												// success the form goes back to its initial state:
												// empty path, both buttons disabled.
												if(ImportExportUtils.exportConfiguration(ctx, path))
												{
													Toast.makeText(ctx, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();									
													pathTextView.setText("");	
													buttonConfirm.setEnabled(false);
													buttonCancel.setEnabled(false);
												}
												else
												{
													// On failure, whatever exists at the selected path
													// is deleted before the error dialog is shown.
													File file = new File(path);
													if(file!=null && file.exists())
														file.delete();
													
													SettingsDialogs.showDialog(mContext, 1016);
												}								
											}
										})
								.setNegativeButton(getResources().getString(it.velreria.vimar.lib.R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}				
				}
				else if(buttonRestore.isChecked()){
					final String path = getPathTextView().getText().toString();

					if(!path.equals("") && path != null){
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setMessage(R.string.import_question)
								.setCancelable(true)
								.setPositiveButton(getResources().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												// The settings screen is finished first, then the
												// main activity restores the configuration from the
												// chosen file.
												VimarSettingsActivity.getInstance().finish();
												MainActivity.getInstance().restoreConfiguration(path);
											}
										})
								.setNegativeButton(getResources().getString(it.velreria.vimar.lib.R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
		});
		
		buttonBrowse = (Button)frame.findViewById(R.id.buttonBrowse);		
		buttonBrowse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				if(buttonRestore.isChecked())
				{
					String path_to_sd = "";
					// The external SD path is looked up only when the SDCARD flag reads 1.
					// Otherwise path_to_sd keeps the empty literal, the check below fails, and the
					// SD warning toast appears.
					sdCardFlag = wrapper.getStatusFlag("SDCARD");
					if(sdCardFlag.getValue() == 1)
						path_to_sd = VimarCommonUtils.getExteranlSDPath();
						
					if(path_to_sd!=null && path_to_sd!=""){
					
						dialog = new FileBrowserDialog( ctx, 
														true, 													
														path_to_sd, 
														new View.OnClickListener() 
														{		
															@Override
															public void onClick(View v) 
															{
																File file = new File( dialog.textviewPathCurrent.getText().toString() );
																
																// Restore accepts only a readable, non-directory
																// file whose name ends in .xml in any letter case,
																// e.g. /sd/Backup.XML. Any other choice keeps the
																// dialog open and shows a hint.
																if( !file.isDirectory() && file.canRead() && file.getPath().toLowerCase().endsWith(".xml") )
																{								
																	getPathTextView().setText(file.getPath());									
																	dialog.dismiss();	
																	buttonCancel.setEnabled(true);
																	buttonConfirm.setEnabled(true);
																}
																else
																{							
																	Toast.makeText(v.getContext(), getResources().getString(R.string.msg_select_xml), Toast.LENGTH_LONG).show();
																}
															}
														}
						);
						
						dialog.show();
					}else{
						Toast.makeText(ctx, getResources().getString(R.string.msg_sd_check), Toast.LENGTH_SHORT).show();
					}
					
				}
				else if(buttonSave.isChecked())
				{
					
					String path_to_sd = "";
					// Same SD lookup as in restore mode, but the browser is opened with false and
					// accepts folders.
					sdCardFlag = wrapper.getStatusFlag("SDCARD");
					if(sdCardFlag.getValue() == 1)
						path_to_sd = VimarCommonUtils.getExteranlSDPath();
					if(path_to_sd!=null && path_to_sd!=""){
					
						dialog = new FileBrowserDialog(	ctx, 											
														false, 													
														path_to_sd, 
														new View.OnClickListener() 
														{		
															@Override
															public void onClick(View v) 
															{
																File file = new File( dialog.textviewPathCurrent.getText().toString() );
																
																// Save mode accepts only a readable directory, and
																// the export is later written into it.
																if( file.isDirectory() && file.canRead() )
																{								
																	getPathTextView().setText(file.getPath());									
																	dialog.dismiss();	
																	buttonCancel.setEnabled(true);
																	buttonConfirm.setEnabled(true);
																}
																else
																{							
																	Toast.makeText(v.getContext(), getResources().getString(R.string.choose_folder), Toast.LENGTH_LONG).show();
																}
															}
														}
						);
						
						dialog.show();
					}else{
						Toast.makeText(ctx, getResources().getString(R.string.msg_sd_check), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});		
	}
	
	/**
	 * No pending edits are kept here; export and restore run only from the confirm dialog.
	 */
	@Override
	public void saveChanges() {}

	@Override
	public void destroy() {}
	
	public TextView getPathTextView()
	{
		return pathTextView;
	}

	/**
	 * Keeps the two toggles mutually exclusive and never lets both be off. Example: with Save
	 * checked, tapping Restore checks it and this handler unchecks Save. The nested callback for
	 * Save then sees Restore checked and does nothing. Tapping the already checked Save unchecks
	 * it, the nested test finds both off, and Save is checked again, which reruns the checked
	 * branch and clears the path.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		
		if(buttonView == buttonSave)
		{
			if(isChecked)
			{
				buttonSave.setChecked(true);
				buttonRestore.setChecked(false);
				
				// Changing mode clears the path, since a folder picked for save is not a valid
				// restore file and the reverse.
				getPathTextView().setText("");
			}
			else
			{
				if(!buttonSave.isChecked() && !buttonRestore.isChecked())
				{
					buttonSave.setChecked(true);
				}
			}
		}
		else if(buttonView == buttonRestore)
		{
			if(isChecked)
			{
				buttonRestore.setChecked(true);
				buttonSave.setChecked(false);
				
				getPathTextView().setText("");
			}
			else
			{
				if(!buttonSave.isChecked() && !buttonRestore.isChecked())
				{
					buttonRestore.setChecked(true);
				}
			}
		}			
	}

	@Override
	public void resume() {
	}	
}
