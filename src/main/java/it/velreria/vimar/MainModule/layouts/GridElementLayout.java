/*
 * Builds one menu grid cell by inflating grid_element, sizing it to the given width and height and
 * using the theme's cell space as its margin. It fills the cell's image button and title using the
 * theme's padding, text position, font size and colours, and falls back to a default when a theme
 * value is missing or cannot be parsed. The cell intercepts every touch, forwards it to the image
 * button and performs its own click on release. When it gains focus it hands focus to the button
 * and switches the title to the over colour, and cleanUp detaches the inflated views.
 */
package it.velreria.vimar.MainModule.layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.velreria.vimar.MainModule.R;
import it.velreria.vimar.dmengine.main.sdk.libgui.parsers.ThemeParser;

import java.util.StringTokenizer;

public class GridElementLayout extends RelativeLayout{

	private static String TAG = GridElementLayout.class.getSimpleName();
	public Button imgbutton;
	public TextView textV;
	public String title;
	private boolean visible = true;
	private RelativeLayout buttonContainer;
	public Drawable img;
	/**
	 * Opaque white; as a signed int this equals -1, the value onFocusChanged checks for.
	 */
	private int overColor=0xFFFFFFFF;
	
	public GridElementLayout (Context context, Drawable img, int width, int height, String title, ThemeParser themeParser, boolean selected, boolean visibility) 
	{
		super(context);

		this.img=img;
		this.title=title;
				
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		

		buttonContainer = (RelativeLayout) inflater.inflate(R.layout.grid_element , null);
		
		int cell_space=0;
		try{
			// A missing or non-numeric cell space leaves a margin of 0, and the same value is used
			// on all four sides.
			cell_space = Integer.parseInt(themeParser.getCellSpace());
		}catch (Exception e) {}
		
		
		LayoutParams buttonlayoutparamsBase = new LayoutParams(width, height);
		buttonlayoutparamsBase.addRule(ALIGN_PARENT_TOP);
	    buttonlayoutparamsBase.setMargins(cell_space, cell_space, cell_space, cell_space);
		buttonContainer.setLayoutParams(buttonlayoutparamsBase);
	    
		StringTokenizer tokens = null;
		try{
			tokens = new StringTokenizer(themeParser.getImgPadding(), "|");
		}catch (Exception e) {}
		
		int top_img_padding = 0;
		int left_img_padding = 0;
		int bottom_img_padding = 0;
		int right_img_padding = 0;
		
		// Example: "4|8|4|8" gives top 4, left 8, bottom 4, right 8. With fewer than four tokens
		// or any non-number, all four are reset to 0, including values already parsed. Extra
		// tokens are ignored.
		if (tokens!=null){
		    try {			
			  top_img_padding = Integer.parseInt(tokens.nextToken().trim());
			  left_img_padding = Integer.parseInt(tokens.nextToken().trim());
			  bottom_img_padding = Integer.parseInt(tokens.nextToken().trim());
			  right_img_padding = Integer.parseInt(tokens.nextToken().trim());
			} catch (Exception e) {
				Log.w(TAG, "Image padding should be a string containing 4 parameters ex: (top|left|bottom|right)");
				top_img_padding = 0;
				left_img_padding = 0;
				bottom_img_padding = 0;
				right_img_padding = 0;
			}
	    }	    
	    
	    StringTokenizer tokens1=null;
	    try{
	    	tokens1 = new StringTokenizer(themeParser.getTxtPadding(), "|");
	    }catch (Exception e) {}
	    
		int top_txt_padding = 0;
		int left_txt_padding = 0;
		int bottom_txt_padding = 0;
		int right_txt_padding = 0;
		
		if (tokens1!=null){
		    try {			
			  top_txt_padding = Integer.parseInt(tokens1.nextToken().trim());
			  left_txt_padding = Integer.parseInt(tokens1.nextToken().trim());
			  bottom_txt_padding = Integer.parseInt(tokens1.nextToken().trim());
			  right_txt_padding = Integer.parseInt(tokens1.nextToken().trim());
			} catch (Exception e) {
				Log.w(TAG, "Text padding should be a string containing 4 parameters ex: (top|left|bottom|right)");
				top_txt_padding = 0;
				left_txt_padding = 0;
				bottom_txt_padding = 0;
				right_txt_padding = 0;
			}
		}	    
	    
		// Defaults to 1, which puts the title below the image.
		int txtPosition = 1;
		try{
			txtPosition=Integer.parseInt(themeParser.getMenuTextPosition());
		}catch (Exception e) {}
		
		float txtSize = 14; 
		try{
			txtSize=themeParser.getMenuFontSize();			  
		}catch (Exception e) {}
		
		
		  imgbutton = (Button) buttonContainer.findViewById(R.id.imagepart); 
		  // setPadding takes left, top, right, bottom, so the values are reordered from the
		  // theme's top|left|bottom|right order.
		  imgbutton.setPadding(left_img_padding, top_img_padding, right_img_padding, bottom_img_padding);
		  imgbutton.setFocusable(true);
		  imgbutton.setFocusableInTouchMode(true);		  
		  imgbutton.setBackground(img);
		   
		  textV = (TextView) buttonContainer.findViewById(R.id.textpart);
		  textV.setText(title);
		  
		  // 0 places the title above the button, 1 below, 2 to its left and 3 to its right; any
		  // other value falls back to below. The cast relies on the inflated textpart having
		  // RelativeLayout parameters.
		  switch (txtPosition) {
		
		  case 0:
			  ((RelativeLayout.LayoutParams)textV.getLayoutParams()).addRule(ABOVE, imgbutton.getId());
			  break;
		  case 1:
			  ((RelativeLayout.LayoutParams)textV.getLayoutParams()).addRule(BELOW, imgbutton.getId());
			  break;
		  case 2:
			  ((RelativeLayout.LayoutParams)textV.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, imgbutton.getId());
			  break;
		  case 3:
			  ((RelativeLayout.LayoutParams)textV.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, imgbutton.getId());
			  break;
		  default:
			  ((RelativeLayout.LayoutParams)textV.getLayoutParams()).addRule(BELOW, imgbutton.getId());
			  break;
		   }
		  
		  textV.setPadding(left_txt_padding, top_txt_padding, right_txt_padding, bottom_txt_padding);			  
		  textV.setTextSize(txtSize);
		  textV.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		  // Titles are limited to two lines and end with an ellipsis when cut.
		  textV.setMaxLines(2);
		  textV.setEllipsize(TextUtils.TruncateAt.END);
		  textV.setTextColor(Color.parseColor("#000000"));

		  String textColor = themeParser.getMenuColor();
		  			  
		  if (textColor != null) {
			  try {
				  // The theme gives hex without '#', so "FF0000" becomes red; a value that cannot
				  // be parsed falls back to black.
				  textV.setTextColor(Color.parseColor("#" + textColor));
			  } catch (Exception e) {
				  textV.setTextColor(Color.parseColor("#000000"));
			  }
		  }


		  String textColorOver = themeParser.getMenuColorOver();
		  
		  if (textColorOver != null) {
			  try {
				  Log.i("TEXT COLOR OVER", "" + textColorOver);
				  overColor = Color.parseColor("#" + textColorOver);
			  } catch (Exception e) {
				  // A bad over colour becomes black, which is not -1, so it is still applied on
				  // focus.
				  overColor = Color.parseColor("#000000");
				  Log.e("TEXT COLOR OVER", "" + e.getMessage());
			  }
		  }
		  
		  // Focus passes straight on to the image button, so the title colour is put back when
		  // the button loses it.
		  final int normalColor = textV.getCurrentTextColor();
		  imgbutton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			  @Override
			  public void onFocusChange(View v, boolean hasFocus) {
				  if (!hasFocus)
					  textV.setTextColor(normalColor);
			  }
		  });
		  
		  visible=visibility;
		  
		  if (!visible) {
			  // Only the inner container is hidden with GONE; the cell is still added to its
			  // parent, and isVisible reports the flag.
			  buttonContainer.setVisibility(GONE);
		  }
		  
		  addView(buttonContainer);
		
		
	 }
	
	public boolean isVisible(){
		return visible;
	}
	
	public void cleanUp(){
		Log.i("MENUELEMENT", "CLEAN UP");
		
		// Empties the inflated container before detaching it from this cell.
		buttonContainer.removeAllViews();
		removeAllViews();
		
	}
	
	@Override
	public void setBackgroundDrawable(Drawable d){
		// Routes any new background to the image button, so this call never changes the cell's own
		// background.
		imgbutton.setBackground(d);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
			// Forwarding lets the button show its pressed state. The cell's own click fires on
			// every ACTION_UP, wherever the finger is lifted.
			imgbutton.dispatchTouchEvent(event);
			if (event.getAction()==MotionEvent.ACTION_UP)
				this.performClick();
		}catch (Exception e) {e.printStackTrace();}
		
		// Returning true consumes the whole gesture, so the cell keeps receiving its move and up
		// events.
		return true;
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {			
		
		// Intercepting everything sends every touch to this cell's onTouchEvent instead of
		// straight to the child views.
		return true;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {

		if (gainFocus==true){
			// Focus moves on to the image button; that button's focus listener puts the normal
			// colour back when it loses focus.
			imgbutton.requestFocus();
			// -1 means no over color was configured
			if (overColor!=-1)
				textV.setTextColor(overColor);
		}
		
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	
	
}
