/*
 * Backs an expandable navigation menu built from a list of ExpandableMenuParentItem groups, each
 * holding ExpandableMenuChildItem children. Which rows appear depends on the user's state: a row
 * that should not appear is still counted but drawn from a hidden layout, so group and child
 * positions keep their meaning. Group rows take their icon, arrow and background from the parent
 * item according to whether the group is expanded, while child rows are coloured by group index.
 * The User object is fetched once in the constructor and its fields are read on every row build,
 * so changes to it take effect on the next redraw.
 */
package ru.prirevex.android.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.User;

/**
 * Адаптер для меню
 */
public class ExpandableMenuAdapter extends BaseExpandableListAdapter
{
 
    /**
     * Held by reference from the caller, so changes to the caller's list affect this adapter and
     * need a data-set change notification to be redrawn.
     */
    private ArrayList<ExpandableMenuParentItem>mParent;
    private LayoutInflater inflater;
    private Context context;
    private User user;
 
    public ExpandableMenuAdapter(Context context, ArrayList<ExpandableMenuParentItem> parent)
    {
        mParent = parent;
        inflater = LayoutInflater.from(context);
        this.context=context;
        user = User.getInstance();
    }
 
    @Override
    public int getGroupCount()
    {
        return mParent.size();
    }
 
    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A group whose children list was never set makes this throw a NullPointerException.
        return mParent.get(groupPosition).getArrayChildren().size();
    }
 
    @Override
    public Object getGroup(int groupPosition)
    {
        // Returns the group's title string, not the parent item object.
        return mParent.get(groupPosition).getTitle();
    }
 
    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return mParent.get(groupPosition).getArrayChildren().get(childPosition);
    }
 
    @Override
    public long getGroupId(int groupPosition)
    {
        // Positions double as ids here, and child ids are likewise just child positions.
        return groupPosition;
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }
 
    @Override
    public boolean hasStableIds()
    {
        return true;
    }
 
    @Override
    public View getGroupView(int groupPosition,
            final boolean isExpanded, View convertView, ViewGroup parent)
    {
		View v;
		final ExpandableMenuParentItem currentItem = mParent.get(groupPosition);
        // && binds tighter than ||, so every group except index 1 is shown, and group 1 only for a
        // pregnant user at term 30 or more. For example, a pregnant user at term 28 gets the
        // hidden layout for group 1.
        if (user.isPregnant && user.getPregnancyTerms() >= 30 || groupPosition != 1){
        	// A fresh view is inflated on every call; convertView is not reused.
        	v = inflater.inflate(R.layout.list_item_parent, parent, false);
        	LinearLayout parentContainer = (LinearLayout)v.findViewById(R.id.list_item);
    		ImageView parentIcon = (ImageView)v.findViewById(R.id.parent_item_icon);
    		TextView textView = (TextView)v.findViewById(R.id.parent_list_item_text_view);
    		ImageView parentArrowIndicator = (ImageView)v.findViewById(R.id.drop_down_indicator_image);
    		
    		// Expanded groups get the item's own colour, white text and the pressed icon and
    		// arrow; collapsed groups are white with black text.
    		if (isExpanded)
    		{	    
    			parentContainer.setBackgroundColor(currentItem.getBackgroundColor());
    		}else{
    			parentContainer.setBackgroundColor(context.getResources().getColor(android.R.color.white));
    		}
    		
    		parentIcon.setImageResource(currentItem.getIcon(isExpanded));
    		textView.setText(currentItem.getTitle());
    		textView.setTextColor(isExpanded ? context.getResources().getColor(android.R.color.white) : 
    			context.getResources().getColor(android.R.color.black));
    		parentArrowIndicator.setImageResource(currentItem.getIndicator(isExpanded));
        }else{
        	v = inflater.inflate(R.layout.expand_menu_item_hidden, parent, false);
        }		
        return v;
    }
 
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent)
    {
		View v;
        // Hidden children depend on the pregnancy flag: for a pregnant user child 1 of group 0,
        // children 0 to 4 of group 2 and children 0 to 2 of group 3 are hidden; otherwise child 0
        // of group 0 and child 7 of group 2 are hidden. Hidden rows use the hidden layout but
        // still occupy their positions.
        if ((user.isPregnant && (
        		(groupPosition == 0 && (childPosition == 1)) || 
        		(groupPosition == 2 && (childPosition == 0 || childPosition == 1 || childPosition == 2 || childPosition == 3 || childPosition == 4)) || 
        		(groupPosition == 3 && (childPosition == 0 || childPosition == 1 || childPosition == 2)))) || 
        		(!user.isPregnant && ((groupPosition == 0 && (childPosition == 0)) || 
        				(groupPosition == 2 && (childPosition == 7)))) 
        	){
        	v = inflater.inflate(R.layout.expand_menu_item_hidden, parent, false);
        }else{
        	v = inflater.inflate(R.layout.list_item_child, parent, false);		
			TextView textView = (TextView) v
			    .findViewById(R.id.list_item_text_child);
			textView.setText(mParent.get(groupPosition).getArrayChildren()
			    .get(childPosition).getTitle());
			
			ImageView indicatorView = (ImageView) v.findViewById(R.id.child_item_indicator);
			//в зависимости от группы раскрашиваем подпункты меню
			switch (groupPosition) {
			case 0:
				
				indicatorView.setImageResource(R.drawable.menu_bullet_pink);
				v.setBackgroundColor(context.getResources().getColor(R.color.menu_light_pink));
				break;
			
			case 2:
				indicatorView.setImageResource(R.drawable.menu_bullet_green);
				v.setBackgroundColor(context.getResources().getColor(R.color.menu_light_green));
				break;
	
			case 3:
				indicatorView.setImageResource(R.drawable.menu_bullet_cyan);
				v.setBackgroundColor(context.getResources().getColor(R.color.menu_light_cyan));
				break;
	
			case 5:
				indicatorView.setImageResource(R.drawable.menu_bullet_purple);
				v.setBackgroundColor(context.getResources().getColor(R.color.purple_text_bg));		
				break;
	
			default:
				break;
			}
        }

        return v;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child reports as selectable, including those drawn with the hidden layout.
        return true;
    }
 
    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        super.registerDataSetObserver(observer);
    }
   
    
    public class ViewHolder
    {
        protected Button button;
        protected TextView textView;
        protected int groupPosition;
        protected int childPosition;
        protected LinearLayout parentContainer;
        protected ImageView parentIcon;
        protected ImageView parentArrowIndicator;
    }
 
}
