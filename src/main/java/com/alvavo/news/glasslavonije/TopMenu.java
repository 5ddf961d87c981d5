/*
 * A popup window that shows an inflated menu layout just below an anchor view and reports taps on
 * its items to a listener as view ids. Callers must call setContentView, then setWidgetSpecs, then
 * show. show throws IllegalStateException without a content view or without the flag that
 * setWidgetSpecs sets. The listener comes only from setMenuListener, and taps are ignored until it
 * is set. show binds click handlers to okvir1 through okvir6 and to the root view each time it
 * runs.
 */
package com.alvavo.news.glasslavonije;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class TopMenu extends PopupWindow
{
	//Desc: A custom popup window class that shows the main menu
    Context mContext;
    private MainMenuListener mListener;
    private boolean mIsOnTop;
    /**
     * Bit field in which only MEASURE_AND_LAYOUT_DONE is used, set by setWidgetSpecs and checked
     * in show.
     */
    private int mPrivateFlags;        
            
    /**
     * Reused buffer for the anchor's screen coordinates, x then y.
     */
    private final int[] mLocation = new int[2];
    /**
     * Single-bit flag marking that setWidgetSpecs has run.
     */
    private static final int MEASURE_AND_LAYOUT_DONE = 0x00000002;    

    public interface MainMenuListener 
    {
        void mainMenuItemSelected(int itemId);        
    }
    
    public TopMenu(Context context, MainMenuListener listener)         
    {
        super(context);
        mContext = context;
        
        Resources resources = mContext.getResources();
        Drawable background = resources.getDrawable(R.drawable.main_menu_back);        
        // Focusable and outside-touchable let the popup take key input and be dismissed by a tap
        // outside it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(background);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);            
    }
    
    public void setMenuListener(MainMenuListener listener)
    {
        mListener = listener;
    }

    public void setContentView(int layoutID) 
    {
        LayoutInflater inflater =
                (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then handed to PopupWindow as its content.
        super.setContentView(inflater.inflate(layoutID, null));
    }
    
    public void show(View anchor) 
    {
        View contentView = getContentView();
        if (contentView == null) 
        {
            throw new IllegalStateException("You need to set the content view using the setContentView method");
        }         

        // Pairs with the x offset of 50 in showAtLocation: a 720 pixel wide anchor gives a 670
        // wide popup starting at x 50.
        this.setWidth(anchor.getWidth()-50);        
        
        anchor.getLocationOnScreen(mLocation);
        int anchorTop = mLocation[1];
        int animStyle = 0;
        // The popup sits just under the anchor: with the anchor at screen top 100 and 80 high,
        // y is 180.
        int y = anchorTop + anchor.getHeight();

        // mIsOnTop true, as Report passes, selects the pop-down animation; false selects the
        // pop-up one.
        if (mIsOnTop) 
        {
            animStyle = R.style.Animation_PopDown_Center;
        } else 
        {
            animStyle = R.style.Animation_PopUp_Center;
        }
        	        
        setAnimationStyle(animStyle);        
    
        if ((mPrivateFlags & MEASURE_AND_LAYOUT_DONE) != MEASURE_AND_LAYOUT_DONE) 
        {                        
            throw new IllegalStateException("onMeasureAndLayout() did not set the widget specification by calling" + 
                " setWidgetSpecs()");
        }       
                                			
		// okvir1 to okvir6 must all exist in the layout, or
		// setOnClickListener throws NullPointerException.
		LinearLayout okvir1 = (LinearLayout)contentView.findViewById(R.id.okvir1);
		okvir1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Taps are forwarded only when a listener is set, and the id passed is the clicked
				// item's own.
				if(mListener != null)
				{
					mListener.mainMenuItemSelected(v.getId());
				}
			}
		});
		
		LinearLayout okvir2 = (LinearLayout)contentView.findViewById(R.id.okvir2);
		okvir2.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				if(mListener != null)
				{
					mListener.mainMenuItemSelected(v.getId());
				}
			}
		});
		
		LinearLayout okvir3 = (LinearLayout)contentView.findViewById(R.id.okvir3);
		okvir3.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				if(mListener != null)
				{
					mListener.mainMenuItemSelected(v.getId());
				}
			}
		});
		
		LinearLayout okvir4 = (LinearLayout)contentView.findViewById(R.id.okvir4);
		okvir4.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				if(mListener != null)
				{
					mListener.mainMenuItemSelected(v.getId());
				}
			}
		});
		
		LinearLayout okvir5 = (LinearLayout)contentView.findViewById(R.id.okvir5);
		okvir5.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				if(mListener != null)
				{
					mListener.mainMenuItemSelected(v.getId());
				}
			}
		});
		
		LinearLayout okvir6 = (LinearLayout)contentView.findViewById(R.id.okvir6);
		okvir6.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(mListener != null)
				{
					mListener.mainMenuItemSelected(v.getId());
				}				
			}
		});
		
        // Forwards the root view's own id, which no menu listener has a case for.
        contentView.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
			public void onClick(View v) 
        	{
        		int id = v.getId();        		        		
                if (mListener != null) 
                {
                    mListener.mainMenuItemSelected(id);
                }                            
            }
        });
        
        // Placed from the window's top at x 50 and at y just under the anchor.
        showAtLocation(anchor, Gravity.TOP, 50, y);
    }        
    
    /**
     * Records openOnTop for the animation choice and sets the flag that show requires.
     */
    protected void setWidgetSpecs(int width, boolean openOnTop) 
    {
        mIsOnTop = openOnTop;
        mPrivateFlags |= MEASURE_AND_LAYOUT_DONE;
    }    
}
