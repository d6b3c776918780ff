/*
 * Holds the module param names that DMUtils.startModule reads. Of these, package_name, class_name,
 * action, category and type become intent fields and are removed before the other params are
 * copied as extras.
 */
package it.velreria.vimar.MainModule.DMUtilities;

public class DmMenuItemConstants 
{
	
	public static final String EMBEDDED_NAME = "Options";

	public static final String MODULE_PARAM_PACKAGE_NAME = "package_name";
	public static final String MODULE_PARAM_CLASS_NAME = "class_name";

	public static final String MODULE_PARAM_ACTION = "action";
	public static final String MODULE_PARAM_CATEGORY = "category";
	public static final String MODULE_PARAM_TYPE = "type";
	public static final String MODULE_PARAM_BANNER_URL = "banner_url";
	
	public static final String BROWSER_PARAM_URL = "url";

}
