/*
 * Builds a horizontally scrolling row of MenuElementLayout tiles for the menu items under
 * fatherId. For each item, build checks whether its on-demand service is present and runs three
 * access policies, skipping the item when any policy fails. Each shown item gets a notification
 * badge flag, a pressed/normal icon, a localized title and an availability flag. The tiles live
 * both in mevList and inside listHolder, which cleanUp walks and empties; updateItems swaps the
 * parser and node and rebuilds.
 */
package it.velreria.vimar.MainModule.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import it.velreria.vimar.MainModule.MainApplication;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceImg;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceMenuItem;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceTitle;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.ThemeParser;
import it.velreria.vimar.lib.beans.NotificationDTO;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.settings.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;


public class HorizontalMenuArrowGallery extends HorizontalScrollView implements GalleryViewInterface {
	
	
	private InterfaceParser interfaceParser;
	private ThemeParser themeParser;
	private ArrayList<MenuElementLayout> mevList;
	private LinearLayout listHolder;
	private String fatherId;
	private View.OnClickListener onClickListener;
	private HashMap<String, Bitmap> image_cache = new HashMap<String, Bitmap>();
    

	private static final String TAG = HorizontalMenuArrowGallery.class.getSimpleName();

	public HorizontalMenuArrowGallery(Context context, ThemeParser themeParser,
			InterfaceParser interfaceParser,String fatherId
			) {
		super(context);
		this.themeParser = themeParser;
		this.interfaceParser = interfaceParser;
		this.fatherId = fatherId;
		System.gc();
		this.build();
		
	}
	public HashMap<String, Bitmap> getImage_cache() {
        return image_cache;
    }
	public void build()
	{
		mevList = new ArrayList<MenuElementLayout>();
		ArrayList<InterfaceMenuItem> items = interfaceParser.getMenuItems(fatherId);
		// Sizes are used as parsed, with no scaling; on failure they stay 100 by 200, and a
		// failing height leaves a parsed width in place.
		int width = 100;
		int height = 200;
		try
		{
			width = Integer.parseInt(((InterfaceImg) interfaceParser.getImgs().get(0)).getWidth());
			height = Integer.parseInt(((InterfaceImg) interfaceParser.getImgs().get(0)).getHeight());
		}
		catch(Exception e) {}
		int i;
		
		// This is set once, before the loop. When the policy checks throw, the item is hidden.
		boolean policyVisible = true;
		ContentDataWrapper cdw = new ContentDataWrapper(getContext());
		for (i=0; i < items.size(); i++)
		{
			InterfaceMenuItem menuItem = items.get(i);
			
			
			// on-demand items are shown only when their service is available
			boolean onDemandvisible = true;
			if (menuItem.getOnDemand() != null)
			{
				// Only the exact string "1" marks an item on demand; null or any other value
				// leaves it available.
				if (menuItem.getOnDemand().equals("1"))
				{
					onDemandvisible = false;
					String id = menuItem.getService();
					
					String servicesGroup = MainApplication.repository.getAvailableServicesStatusIds();
					if (servicesGroup.contains(id))
						onDemandvisible = true;
					
				}
			}
			
			try {
				// Each check runs only if the previous one passed, so the first false ends the
				// chain and the item is skipped.
				policyVisible = Utils.policyCheckByType(cdw,menuItem,"ACCESS_POLICY");
				
				if(policyVisible)
					policyVisible = Utils.policyCheckByType(cdw,menuItem,"HIDE_POLICY");
				
				if(policyVisible)
					policyVisible = Utils.policyCheckByType(cdw,menuItem,"HIDE_WHEN_OFFLINE_POLICY");
				
				
			} catch (Exception e1) {
				e1.printStackTrace();
				policyVisible = false;
			}
			
			boolean done_notification = false;
			// Items failing a policy are only logged, not added, so mevList can be shorter than
			// items.
			if (policyVisible)
			{
				try
				{
					if (menuItem.getModule() != null)
					{
						if (menuItem.getModule().getParamByName("package_name") != null)
						{
							String modulePackage = menuItem.getModule().getParamByName("package_name").getInterTagValue();
							boolean toSkip = false;
							
							if (menuItem.getModule().getParamByName("SKIP_NOTIFICATION") != null)
							{
								try
								{
									toSkip = Boolean.parseBoolean(menuItem.getModule().getParamByName("SKIP_NOTIFICATION").getInterTagValue());
								}
								catch(Exception e) {}
							}
							
							// The badge is set when the module has at least one notification and
							// SKIP_NOTIFICATION does not parse as true; a null list, an empty list
							// or any exception leaves it off.
							ArrayList<NotificationDTO> list = cdw.getAllNotificationsOfModule(modulePackage,true);
							
							if (list != null)
							{
								if (list.size() > 0)
								 {
									if (!toSkip)
										done_notification = true;
								 }
							}
						}
					}
				}
				catch(Exception e) {}
			
			
			BitmapDrawable icon = null;
			BitmapDrawable iconOver = null;
			try
			{
				icon = new BitmapDrawable(getResources(),MainApplication.repository.getImage(menuItem.getImgIconId()));
			}
			catch(Exception e) {}
			try
			{
				iconOver = new BitmapDrawable(getResources(),MainApplication.repository.getImage(menuItem.getImgIconOverId()));
			}
			catch(Exception e) {}
			// A BitmapDrawable around a null bitmap is itself non-null, so getBitmap is checked
			// before falling back to default_empty.
			if (icon == null || icon.getBitmap() == null)
			{
				try
				{
					icon = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.default_empty));
				}
				catch(Exception e) {}
			}
			if (iconOver == null || iconOver.getBitmap() == null)
			{
				try
				{
					iconOver = new BitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.default_empty));
				} 
				catch(Exception e) {}
			}
			
			
			// The first matching state set wins; the catch-all empty set must stay last.
			StateListDrawable stateIcon = new StateListDrawable();
			stateIcon.addState(new int[]{android.R.attr.state_pressed}, iconOver);
			stateIcon.addState(new int[]{android.R.attr.state_focused}, icon);
			stateIcon.addState(new int[]{}, icon);
			
				String module_package = "";
				if (menuItem != null && menuItem.getModule() != null && menuItem.getModule().getParamByName("package_name") != null){
					module_package = menuItem.getModule().getParamByName("package_name").getInterTagValue();
				}
			// policyVisible is always true inside this branch, so availability equals
			// onDemandvisible: an on-demand item whose service is missing is still shown, but
			// marked unavailable.
			boolean menuItemAvailable = onDemandvisible && policyVisible;
				MenuElementLayout mev = new MenuElementLayout(getContext(), stateIcon, 
					width, 
					height, 
					this.getTitleByLocale(menuItem), 
					themeParser,
					done_notification,
					menuItemAvailable,
					module_package);
			// Ids are positions in items, not in mevList, so skipped items leave gaps; with item 1
			// hidden, the tiles get ids 0 and 2.
			mev.setId(i);
			mev.setPadding(0, 5, 0, 5);
			mevList.add(mev);
			
			Utils.freeMemory();
			
			Log.w(TAG, "MenuItem: " + menuItem.getTitle());
			}
			else{
				Log.v(TAG, "MenuItem: " + menuItem.getTitle());
			}
			
			
		}
		
		
		// listHolder is the scroll view's single child; the tiles sit in it side by side in item
		// order with no margins.
		listHolder = new LinearLayout(getContext());
		listHolder.setOrientation(LinearLayout.HORIZONTAL);
		listHolder.setScrollContainer(true);
		
		FrameLayout.LayoutParams genericParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParams.setMargins(0, 0, 0, 0);
		
		for (i=0; i < mevList.size(); i++)
		{
			listHolder.addView(mevList.get(i),itemParams);
		}
		
		addView(listHolder,genericParams);
		
		this.setHorizontalScrollBarEnabled(false);
		
		
		
		
	}
	public void cleanUp() 
	{
		mevList.clear();
		// listHolder must exist, which the constructor's build ensures; it stays as an empty row
		// afterwards, so a second call loops zero times. A child that fails the cast or its
		// cleanUp is skipped.
		for (int i=0; i < this.listHolder.getChildCount(); i++)
		{
			try
			{
				((MenuElementLayout) this.listHolder.getChildAt(i)).cleanUp();
			}
			catch(Exception e) {}
		}
		this.listHolder.removeAllViews();
		this.removeAllViews();

	}
	public void updateItems(InterfaceParser interfaceParser,String fatherId) 
	{
		// A HorizontalScrollView takes only one direct child, so the old row must go before build
		// adds a new one; the old tiles are not passed through cleanUp.
		this.removeAllViews();
		this.interfaceParser = interfaceParser;
		this.fatherId = fatherId;
		this.build();

	}

	public int getItemsCount() 
	{
		return mevList.size();
	}
	public ArrayList<MenuElementLayout> getElements()
	{
		return mevList;
	}
	/**
	 * build does not reapply the stored listener, so call this again after each updateItems.
	 */
	public void setItemsClickListener(OnClickListener listener) 
	{
		onClickListener = listener;
		for (int i=0; i < mevList.size(); i++)
		{
			mevList.get(i).setOnClickListener(onClickListener);
		}
	}

	/**
	 * Returns the title whose lang equals the default locale's language code when it is non-empty,
	 * and getTitle otherwise. With titles en "Home" and it "Casa", an Italian locale gives "Casa"
	 * and a German one gives getTitle. A null title list is skipped; any exception, such as
	 * Hashtable.put on a null lang or text, is printed and also falls back to getTitle.
	 */
	public String getTitleByLocale(InterfaceMenuItem menuItem)
	{
		String value = menuItem.getTitle();
		Locale locale = Locale.getDefault();
		String two_chars = "";
		try
		{
			two_chars = locale.getLanguage();
		}
		catch(Exception e)
		{
		}
		Hashtable<String,String> hm = new Hashtable<String,String>();
		String temp;
		InterfaceTitle element;
		try {
			if (menuItem.getTitles() != null) {
				
				for (int i=0; i < menuItem.getTitles().size(); i++)
				{
					element = (InterfaceTitle) menuItem.getTitles().get(i);
					hm.put(element.getLang(), element.getInterTagValue());
				}
				if (!two_chars.equals(""))
				{
					if (hm.containsKey(two_chars))
					{
						if (hm.get(two_chars) != null)
						{
							temp = hm.get(two_chars);
							if (temp != null)
							{
								if (!temp.equals(""))
									value = temp;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();                
		}
		return value;

	}
}
