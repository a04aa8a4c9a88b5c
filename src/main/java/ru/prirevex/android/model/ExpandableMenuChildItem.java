/*
 * Plain holder for one child menu entry; the adapter shows its title.
 */
package ru.prirevex.android.model;

public class ExpandableMenuChildItem
{
    
    public int id;

    public String title;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
 
}
