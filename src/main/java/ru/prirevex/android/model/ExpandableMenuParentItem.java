/*
 * Holds the data for one menu group: title, child entries, paired normal and pressed icon and
 * indicator resources, and a background colour. The boolean getters pick the pressed variant,
 * which the menu adapter requests for expanded groups.
 */
package ru.prirevex.android.model;

import java.util.ArrayList;

public class ExpandableMenuParentItem
{
    public int id;
    

	/**
	 * Public and also returned by the getter; it stays null until set.
	 */
	public ArrayList<ExpandableMenuChildItem> mArrayChildren;
 
    private String title;
    
    private int icon;
    
    private int indicator;
    
    private int iconPressed;
    
    private int indicatorPressed;
    
    /**
     * A resolved colour value passed to setBackgroundColor, unlike the icon fields, which are
     * drawable resource ids passed to setImageResource.
     */
    private int backgroundColor; 
 
    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getIcon()
	{
		return icon;
	}

    public void setIndicator(int indicator)
	{
		this.indicator = indicator;
	}

    public int getIndicator()
	{
		return indicator;
	}

	public void setIcon(int icon)
	{
		this.icon = icon;
	}

	public ArrayList<ExpandableMenuChildItem> getArrayChildren()
    {
        return mArrayChildren;
    }

    public void setArrayChildren(ArrayList<ExpandableMenuChildItem> mArrayChildren)
    {
        this.mArrayChildren = mArrayChildren;
    }

	public void setIconPressed(int iconPressed)
	{
		this.iconPressed = iconPressed;
	}

	public int getIconPressed()
	{
		return iconPressed;
	}

	public void setIndicatorPressed(int indicatorPressed)
	{
		this.indicatorPressed = indicatorPressed;
	}
	
	public int getIcon(boolean pressed){
		return pressed ? iconPressed : icon;
	}
	
	public int getIndicator(boolean pressed){
		return pressed ? this.indicatorPressed : indicator;
	}
	
	public void setBackgroundColor(int color){
		this.backgroundColor = color;
	}
	
	public int getBackgroundColor(){
		return this.backgroundColor;
	}

	
 
}
