/*
 * Builds a grid of menu tiles for the children of one menu node. build asks the interface parser
 * for the items under fatherId, turns each into a GridElementLayout with a pressed/normal icon and
 * a localized title, and hands the tiles to a GridItemAdapter on a GridView inflated from
 * grid_layout. The tile list mevList is shared by build, getItemsCount and setItemsClickListener.
 * updateItems swaps the parser and node and rebuilds; cleanUp empties the list and detaches the
 * grid.
 */
package it.velreria.vimar.MainModule.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import it.velreria.vimar.MainModule.MainApplication;
import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.MainModule.adapters.GridItemAdapter;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceImg;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceMenuItem;
import it.velreria.vimar.dmengine.main.sdk.libgui.dataclasses.InterfaceTitle;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.InterfaceParser;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.ThemeParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;


public class GridGallery extends RelativeLayout implements GalleryViewInterface {
	private InterfaceParser interfaceParser;
	private ThemeParser themeParser;
	private ArrayList<GridElementLayout> mevList;
	private String fatherId;
	private View.OnClickListener onClickListener;
	private HashMap<String, Bitmap> image_cache = new HashMap<String, Bitmap>();
    private Context context;
    
	public GridGallery(Context context, ThemeParser themeParser,
			InterfaceParser interfaceParser,String fatherId
			) {
		super(context);
		this.context = context;
		this.themeParser = themeParser;
		this.interfaceParser = interfaceParser;
		this.fatherId = fatherId;
		// System.gc only asks the runtime to collect; it runs before build decodes a bitmap for
		// every item.
		System.gc();
		this.build();
		
	}
	public HashMap<String, Bitmap> getImage_cache() {
        return image_cache;
    }
	public void build()
	{
		mevList = new ArrayList<GridElementLayout>();
		ArrayList<InterfaceMenuItem> items = interfaceParser.getMenuItems(fatherId);
		// These defaults stay when there is no first interface image or its size does not parse as
		// an integer.
		int width = 100;
		int height = 200;
		double xfactor=1.5;
		double yfactor=1.5;
		try
		{
			// Sizes are strings scaled by 1.5 and truncated, so "80" gives 120 and "75" gives 112.
			// If width parses but height throws, width keeps its scaled value while height stays
			// 200.
			width = (int) (Integer.parseInt(((InterfaceImg) interfaceParser.getImgs().get(0)).getWidth())*xfactor);
			height = (int) (Integer.parseInt(((InterfaceImg) interfaceParser.getImgs().get(0)).getHeight())*yfactor);
		}
		catch(Exception e) {}
		int i;
		for (i=0; i < items.size(); i++)
		{
			InterfaceMenuItem menuItem = items.get(i);
			
			BitmapDrawable icon = null;
			BitmapDrawable iconOver = null;
			try
			{
				// Any failure here, or no stored image, gives default_empty below.
				icon = new BitmapDrawable(getResources(),MainApplication.repository.getImage(menuItem.getImgIconId()));
			}
			catch(Exception e) {}
			try
			{
				iconOver = new BitmapDrawable(getResources(),MainApplication.repository.getImage(menuItem.getImgIconOverId()));
			}
			catch(Exception e) {}
			// A BitmapDrawable around a null bitmap is itself non-null, so getBitmap must also be
			// tested before the fallback.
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
			
			
			// The first matching state set wins: pressed shows iconOver, focused and all other
			// states show icon. The empty set matches everything, so it must stay last.
			StateListDrawable stateIcon = new StateListDrawable();
			stateIcon.addState(new int[]{android.R.attr.state_pressed}, iconOver);
			stateIcon.addState(new int[]{android.R.attr.state_focused}, icon);
			stateIcon.addState(new int[]{}, icon);
			
			
			GridElementLayout mev = new GridElementLayout(getContext(), stateIcon, 
					width, 
					height, 
					this.getTitleByLocale(menuItem), 
					themeParser,
					false,
					true
					);
			// Every item becomes a tile, so each id equals the tile's position in mevList,
			// starting at 0.
			mev.setId(i);
			mevList.add(mev);
			
		}
		
		// The theme's menu size strings are parsed without a catch, so a non-numeric value throws
		// out of build and out of the constructor.
		AbsListView.LayoutParams galleryParams = new AbsListView.LayoutParams(Integer.parseInt(themeParser.getMenuWidth()), Integer.parseInt(themeParser.getMenuHeight()));
		
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflating with a null parent drops the XML root's layout params; the size comes from
		// galleryParams in addView below.
		gridView = (GridView) inflater.inflate(R.layout.grid_layout, null); 
		
		gridView.setColumnWidth(width);
		gridView.setGravity(Gravity.CENTER);
		gridView.setAdapter(new GridItemAdapter(this.context, mevList));
		addView(gridView, galleryParams);
		
		
		
	}
	GridView gridView;
	/**
	 * It leaves gridView null; a second call (MainActivity.onDestroy after a restart) skips the loop.
	 */
	public void cleanUp() 
	{
		mevList.clear();
		// Each child is cast to MenuElementLayout; a child that fails the cast or its own cleanUp
		// is skipped.
		for (int i=0; this.gridView != null && i < this.gridView.getChildCount(); i++)
		{
			try
			{
				((MenuElementLayout) this.gridView.getChildAt(i)).cleanUp();
			}
			catch(Exception e) {}
		}
		this.gridView = null;
		removeAllViews();

	}
	public void updateItems(InterfaceParser interfaceParser,String fatherId) 
	{
		// The old grid is removed so only the newly inflated one stays attached; its tiles are not
		// passed through cleanUp.
		this.removeAllViews();
		this.interfaceParser = interfaceParser;
		this.fatherId = fatherId;
		this.build();

	}

	public int getItemsCount() 
	{
		return mevList.size();
	}
	/**
	 * The listener goes on each tile in mevList, not on the GridView. build does not reapply it,
	 * so call this again after updateItems.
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
	 * Matches on the two-letter language code of the default locale, for example "it". Falls
	 * back to getTitle when there is no match or the title is empty. For a repeated lang, the last
	 * one wins. Hashtable.put throws on a null lang or value.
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
		// getTitles is not null-checked here, so a null list throws out of this method and out of
		// build.
		for (int i=0; i < menuItem.getTitles().size(); i++)
		{
			element = (InterfaceTitle) menuItem.getTitles().get(i);
			hm.put(element.getLang(), element.getInterTagValue());
		}
		// An empty language code skips the lookup and keeps getTitle.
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
		return value;

	}
}
