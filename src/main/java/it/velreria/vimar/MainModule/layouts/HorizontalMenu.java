/*
 * Shows a horizontally scrolling row of bold grey text labels and reports clicks, selections and
 * touches through three listener interfaces. labelsListKeys gives the order and labelsList maps
 * each label to its TextView. Whenever the labels, spacing or touch padding change, build discards
 * the row and makes fresh TextViews from the keys. A click first scrolls its label fully into
 * view, then calls the click listener, then the selection listener with the row; setSelected just
 * simulates that click, so no selected index is stored.
 */
package it.velreria.vimar.MainModule.layouts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class HorizontalMenu extends HorizontalScrollView {

	private OnItemClickListener onItemClickListener;
	private OnItemSelectionListener onItemSelectionListener;
	private OnItemTouchListener onItemTouchListener;
	private int spacing = 0;
	private int extendedTouchAreadTop = 0;
	private int extendedTouchAreadBottom = 0;
	private int extendedTouchAreaLeft = 0;
	private int extendedTouchAreaRight = 0;
	/**
	 * The list passed in is kept, not copied, and getAllTextViewLabels returns this same list.
	 */
	ArrayList<String> labelsListKeys;
	/**
	 * Keyed by label text, so a repeated label keeps only the last TextView made for it.
	 */
	HashMap<String,TextView> labelsList;
	LinearLayout listHolder;
	
	public void setOnItemClickListener(OnItemClickListener l)
	{
		onItemClickListener = l;
	}
	public void setOnItemSelectionListener(OnItemSelectionListener l)
	{
		onItemSelectionListener = l;
	}
	/**
	 * The index is a position in labelsListKeys; performClick runs the whole click path, including
	 * the scroll and both listeners.
	 */
	public void setSelected(int index)
	{
		labelsList.get(labelsListKeys.get(index)).performClick();
	}
	public void setSelected(String label)
	{
		labelsList.get(label).performClick();
	}
	public void setOnItemTouchListener(OnItemTouchListener l)
	{
		onItemTouchListener = l;
	}
	/**
	 * These constructors leave the labels, map and listeners null, so setNewLabelsList and all
	 * three listener setters must run before anything is built or clicked.
	 */
	public HorizontalMenu(Context context) {
		super(context);
	}

	public HorizontalMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public HorizontalMenu(Context context,ArrayList<String> labels) {
		super(context);
		// No-op listeners ensure a click or touch never reaches a null listener before real ones
		// are set.
		setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void itemClickEvent(TextView textView,int index) {
				
			}
		});
		setOnItemSelectionListener(new HorizontalMenu.OnItemSelectionListener() {
			
			@Override
			public void itemSelectionEvent(LinearLayout parent,TextView textView,int index) {
				
			}
		});
		setOnItemTouchListener(new OnItemTouchListener() {
			
			@Override
			public void itemTouchEvent(TextView textView, MotionEvent event) {
				
			}
		});
		this.labelsListKeys = labels;
		this.labelsList = new HashMap<String,TextView>();
		this.build();
	}
	public void setSpacing(int value)
	{
		this.spacing = value;
		this.build();
	}
	public void setExtendedTouchArea(int top,int bottom,int left,int right)
	{
		this.extendedTouchAreadTop = top;
		this.extendedTouchAreadBottom = bottom;
		this.extendedTouchAreaLeft = left;
		this.extendedTouchAreaRight = right;
		this.build();
	}
	public void setNewLabelsList(ArrayList<String> labels)
	{
		this.labelsListKeys = labels;
		this.labelsList = new HashMap<String,TextView>();
		this.build();
	}
	public void performViewPositionCorrection(View view)
	{
		// Edges are relative to the visible window. With spacing 20, a label at left 300 while
		// scrolled to 350 gives -50, so the row scrolls by -60. A right edge of 1100 at scroll 0
		// scrolls by 1100-1024+10 = 86; the half spacing brings the margin into view too.
		int absPosSx = view.getLeft()-this.getScrollX();
		int absPosDx = view.getRight()-this.getScrollX();
		
		if (absPosSx < 0)
		{
			this.scrollBy(absPosSx-(spacing/2), 0);
		}
		else if (absPosDx > 1024)
		{
			this.scrollBy(absPosDx-1024+(spacing/2), 0);
		}
	}
	private void build()
	{
		
		// A HorizontalScrollView accepts only one direct child, so the old row must be removed
		// before the new one is added.
		this.removeAllViews();
		
		for (int i=0; i < labelsListKeys.size(); i++)
		{
			TextView textView = new TextView(getContext());
			textView.setText(labelsListKeys.get(i));
			textView.setTextColor(Color.parseColor("#808080"));
			textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			textView.setTextSize(18);
			// Ids start at 100, so the third label gets id 102.
			textView.setId(i+100);
			textView.setPadding(extendedTouchAreaLeft, extendedTouchAreadTop, extendedTouchAreaRight, extendedTouchAreadBottom);
			final int index = i;
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					performViewPositionCorrection(v);
					onItemClickListener.itemClickEvent((TextView)v,index);
					onItemSelectionListener.itemSelectionEvent(listHolder,(TextView)v,index);
				}
			});
			textView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					onItemTouchListener.itemTouchEvent((TextView)v,event);
					// Returning false leaves the event unconsumed, so the click listener still
					// fires.
					return false;
				}
			});
			labelsList.put(labelsListKeys.get(i), textView);
		}
		listHolder = new LinearLayout(getContext());
		listHolder.setOrientation(LinearLayout.HORIZONTAL);
		listHolder.setScrollContainer(true);
		
		FrameLayout.LayoutParams genericParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Half the spacing on each side puts the full spacing between neighbors, e.g. 20 gives 10
		// + 10.
		itemParams.setMargins(spacing/2, 0, spacing/2, 0);
		
		for (int i=0; i < labelsListKeys.size(); i++)
		{
			listHolder.addView(labelsList.get(labelsListKeys.get(i)),itemParams);
		}
		
		addView(listHolder,genericParams);
		
		
		this.setHorizontalScrollBarEnabled(false);

	}
	public TextView getTextViewByLabel(String label)
	{
		return labelsList.get(label);
	}
	public TextView getTextViewByIndex(int index)
	{
		return labelsList.get(labelsListKeys.get(index));
	}
	public ArrayList<String> getAllTextViewLabels()
	{
		return labelsListKeys;
	}
	public void updateLabel(String oldLabel,String newLabel)
	{
		// Key matches ignore case, but the map lookup below needs oldLabel exactly; with no exact
		// key, get returns null and setText throws. build then makes fresh TextViews for every
		// key, replacing the saved one.
		for (int i=0; i < labelsListKeys.size(); i++)
		{
			if (labelsListKeys.get(i).compareToIgnoreCase(oldLabel) == 0)
			{
				labelsListKeys.set(i, newLabel);
			}
		}
		
		TextView saveTextView = labelsList.get(oldLabel);
		saveTextView.setText(newLabel);
		
		labelsList.remove(oldLabel);
		labelsList.put(newLabel, saveTextView);
		
		build();
	}
	public interface OnItemClickListener 
	{
		public void itemClickEvent(TextView textView,int index);
	}
	public interface OnItemSelectionListener 
	{
		public void itemSelectionEvent(LinearLayout layout,TextView textView,int index);
	}
	public interface OnItemTouchListener 
	{
		public void itemTouchEvent(TextView textView,MotionEvent event);
	}
}
