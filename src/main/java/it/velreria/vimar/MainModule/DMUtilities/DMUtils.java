/*
 * Launches a menu item's module activity and builds the click-feedback XML that is returned to the
 * caller. startModule reads the module's params, turns package, class, action, category and type
 * into intent fields, and passes the remaining params as string extras. It then starts the
 * activity and returns composeFeedbackXml for the same item, so a feedback record exists only
 * after the launch call has been made.
 */
package it.velreria.vimar.MainModule.DMUtilities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceMenuItem;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class DMUtils 
{
	
	public static String composeFeedbackXml(InterfaceMenuItem menuItem)
	{
		// The time part is a quoted literal, so only the day is real: the stamp reads as the
		// current date, then T00:00:00.000, then the local zone offset such as +0100. The service
		// count is always 1.
		String xmlString = "<?xml version=\"1.0\" ?>"+
				"<feedback_data>"+
				"<services>"+
				"<service id=\""+menuItem.getService()+"\" action_id=\"click_number\" hidden=\"0\" date_time=\""+
				new SimpleDateFormat("yyyy-MM-dd'T00:00:00.000'Z").format(System.currentTimeMillis())+
				"\">1</service>"+
				"</services>"+
				"</feedback_data>";
		return xmlString;
	}

	/**
	 * The intent is only configured when the module and its package_name param both exist.
	 * Otherwise it is started exactly as passed in.
	 */
	public static String startModule(Context context, InterfaceMenuItem menuItem, Intent intent)
	{
		
		if (!(menuItem.getModule() == null) && !(menuItem.getModule().getParamByName(DmMenuItemConstants.MODULE_PARAM_PACKAGE_NAME) == null))
		{
			ArrayList<InterfaceParam> params = menuItem.getModule().getParams();
			// Params are keyed by name, so a duplicate name keeps the last one. Consumed keys are
			// removed below so that only the leftovers become extras.
			HashMap<String, InterfaceParam> map = new HashMap<String, InterfaceParam>();

			for(InterfaceParam p : params){
				map.put(p.getName(), p);
			}
		
			intent.setClassName(menuItem.getModule().getParamByName(DmMenuItemConstants.MODULE_PARAM_PACKAGE_NAME).getInterTagValue(), 
					menuItem.getModule().getParamByName(DmMenuItemConstants.MODULE_PARAM_CLASS_NAME).getInterTagValue());
			
			// Only this package gets FLAG_ACTIVITY_NEW_TASK and the RESTART_ACTIVITY extra.
			if("it.velreria.vimar.videoentryphone".equals(menuItem.getModule().getParamByName(DmMenuItemConstants.MODULE_PARAM_PACKAGE_NAME).getInterTagValue())){
				
				Log.d("TAG", "Adding Flags");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("RESTART_ACTIVITY", true);
			}
			
			map.remove(DmMenuItemConstants.MODULE_PARAM_PACKAGE_NAME);
			map.remove(DmMenuItemConstants.MODULE_PARAM_CLASS_NAME);

			intent.setAction(menuItem.getModule().getParamByName(DmMenuItemConstants.MODULE_PARAM_ACTION).getInterTagValue());
			map.remove(DmMenuItemConstants.MODULE_PARAM_ACTION);

			intent.addCategory(menuItem.getModule().getParamByName(DmMenuItemConstants.MODULE_PARAM_CATEGORY).getInterTagValue());
			map.remove(DmMenuItemConstants.MODULE_PARAM_CATEGORY);
			
			
			// The type param is optional and is applied only when present. Intent.setType also
			// clears any data URI on the intent.
			if (menuItem.getModule().getParamByName(DmMenuItemConstants.MODULE_PARAM_TYPE) != null)
			{
				intent.setType(menuItem.getModule().getParamByName(DmMenuItemConstants.MODULE_PARAM_TYPE).getInterTagValue());
				map.remove(DmMenuItemConstants.MODULE_PARAM_TYPE);
			}
			try
			{
				intent.putExtra("msg_service_id", menuItem.getService());
				Log.e("DM UTILS", "msg_service_id = "+menuItem.getService());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

			// remaining module params are passed as extras
			if (map.size() > 0 )
			{
				for(InterfaceParam param : map.values()){
					intent.putExtra(param.getName(), param.getInterTagValue());
				}
			}
				
		}
		// The launch happens in both branches, and the feedback XML is built after it.
		context.startActivity(intent);
		String xmlFeedback = composeFeedbackXml(menuItem);
		return xmlFeedback;
	}	
}
