/*
 * Shows a full-screen popup that slides in a list of share targets read from a menu XML resource,
 * and reports the tapped row to a listener as a number. show() builds the window, parses the menu
 * into the static menuItems list and binds it to the list view through the inner Adapter. Row
 * buttons, list item clicks, the cancel button and taps on the outer layout all end in
 * dismissPopup(), which plays the hide animation before closing the window.
 * processSharePopupChoice turns a row position into a 1-based choice, and isVisible tracks whether
 * the popup is open.
 */
package ru.prirevex.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.stanko.tools.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

import ru.prirevex.android.R;

public class SharePopup {

    public static final String SHARE_TYPE_FACEBOOK = "com.facebook.katana";
    public static final String SHARE_TYPE_VKONTAKTE = "com.vkontakte.android";
    public static final String SHARE_TYPE_ODNOKLASSNIKI = "ru.ok.android";


    /**
     * Choice codes: processSharePopupChoice reports row position plus one, so the first menu row
     * maps to SHARE_BY_FACEBOOK (1), the second to 2, and so on in menu order.
     */
    public static final int SHARE_BY_FACEBOOK = 1;
    public static final int SHARE_BY_VKONTAKTE = 2;
    public static final int SHARE_BY_ODNOKLASSNIKI = 3;
    public static final int SHARE_BY_SHARE_INTENT = 4;

    private View			        rootView;
    private View 			        popupView;
    private Context 	            context;
    private PopupWindow         	popupWindow;
    /**
     * Static, so every SharePopup shares one list; each parseXml call replaces it, and any Adapter
     * reads whichever list was parsed last.
     */
    private static ArrayList<MenuItem> 	menuItems;
    private LayoutInflater          inflater;
    private ListView                slmListView;


    private OnSharePopupChoiceListener listener;
    public interface OnSharePopupChoiceListener {
        public void handleSharePopupChoice(int choice);
    }

    /**
     * Set true when show() starts the show animation and false as soon as dismissal begins, so a
     * second dismissPopup call during the hide animation does nothing.
     */
    private boolean isVisible = false;
    public boolean isVisible() {
        return isVisible;
    }


    /**
     * The activity's content view must already be set: the first child of its content frame
     * becomes rootView, the anchor whose window token showAtLocation uses.
     */
    public SharePopup(Activity context) {
        this.context = context;
        this.rootView = ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
        this.inflater = context.getLayoutInflater();
    }


    /**
     * Binds menuItems to the list view; each row is a button whose tag holds its position, so a
     * button click reaches processSharePopupChoice with the same position an item click would.
     */
    private class Adapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public Adapter()
        {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing view, and its tag and
            // listener are set each time.
            view = inflater.inflate(R.layout.share_popup_list_item, null);
            Button btn = (Button) view.findViewById(R.id.button1);
            btn.setText(menuItems.get(position).text);
            btn.setTag(position);
            btn.setOnClickListener(btnOnClickListener);
            return view;
        }

        private final View.OnClickListener btnOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processSharePopupChoice((Integer) v.getTag());
            }
        };
    }



    /**
     * Clears isVisible first so that repeated calls, such as the item-click listener followed by
     * processSharePopupChoice, start the hide animation only once.
     */
    public void dismissPopup() {
        if (isVisible) {
            isVisible = false;
            Animation hideAnimation = AnimationUtils.loadAnimation(context, R.anim.share_popup_hide);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posts the dismiss to the current thread's message queue so the window is
                    // torn down after the animation's end callback has returned, not from inside
                    // it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            popupWindow.dismiss();
                        }
                    });
                }
            });
            popupView.startAnimation(hideAnimation);
        }
    }

    /**
     * Taps on the full-screen outer layout around the inflated panel close the popup.
     */
    private final View.OnClickListener contentLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissPopup();
        }
    };

    /**
     * Does nothing while this instance's window is still showing, including during its hide
     * animation, so repeated calls do not stack windows.
     */
    public void show() {
        if (popupWindow == null || !popupWindow.isShowing())
        {
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            // BOTTOM gravity pins the inflated panel to the bottom of the screen-sized layout.
            contentLayout.setGravity(Gravity.BOTTOM);
            contentLayout.setClickable(true);
            contentLayout.setOnClickListener(contentLayoutListener);
            contentLayout.addView(inflater.inflate(R.layout.share_popup, null, false), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The last argument makes the window focusable, so it receives key events such as
            // back.
            popupWindow = new PopupWindow(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Starts fully transparent; the popup_outer backdrop is applied to contentLayout only
            // after the show animation ends.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            // This is contentLayout itself, so the show and hide animations move the whole layout,
            // backdrop included.
            popupView = popupWindow.getContentView();

            slmListView = (ListView) popupView.findViewById(R.id.listViewSharePopup);
            // Must follow the findViewById above, because setMenuItems sets its adapter on
            // slmListView.
            setMenuItems(R.menu.slide_menu_share);

            //	Cancel button
            Button btnCancelShare = (Button) popupView.findViewById(R.id.btnCancelShare);
            btnCancelShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                }
            });

            slmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismissPopup();
                    processSharePopupChoice(position);
                }
            });

            popupWindow.setFocusable(true);
            // closed otherwise too (e.g. by the back key): no longer visible
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isVisible = false;
                }
            });
            isVisible = true;
            Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.share_popup_show);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    contentLayout.setBackgroundResource(R.drawable.popup_outer);
                }
            });
            popupView.startAnimation(showAnimation);
        }
    }

    /**
     * Precondition: show() must already have assigned slmListView. When parsing yields no items,
     * no new adapter is set.
     */
    public void setMenuItems(int menuId) {
        parseXml(menuId);
        if (menuItems != null && menuItems.size() > 0)
            slmListView.setAdapter(new Adapter());
    }


    /**
     * Walks the compiled menu resource and adds a MenuItem for each item tag. Any exception stops
     * the walk and keeps the items added so far, and the parser is closed either way.
     */
    private void parseXml(int menuId)
    {
        menuItems = new ArrayList<>();
        XmlResourceParser xpp = null;
        try {
            xpp = context.getResources().getXml(menuId);
            // Steps past START_DOCUMENT so the loop begins at the first real event.
            xpp.next();
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("item"))
                {
                    String textId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
                    String resId = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
                    // In a compiled resource a reference attribute reads as '@' followed by the
                    // decimal resource id, so stripping '@' leaves a parseable integer. A missing
                    // id attribute gives null, and the resulting exception ends the parse through
                    // the catch.
                    MenuItem item = new MenuItem(Integer.valueOf(resId.replace("@", "")), resourceIdToString(textId));
                    menuItems.add(item);
                }
                eventType = xpp.next();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (xpp != null)
                xpp.close();
        }
    }

    /**
     * A value containing '@' is treated as a string resource id and looked up; anything else is
     * returned as literal text.
     */
    private String resourceIdToString(String resId)
    {
        String result = resId;

        if (resId.contains("@")) {
            String id = resId.replace("@", "");
            result = context.getResources().getString(Integer.valueOf(id));
        }

        return result;
    }


    /**
     * Position 0 becomes choice 1 and position 3 becomes 4 (SHARE_BY_SHARE_INTENT). The dismiss
     * runs first; with no listener set, the choice is only logged.
     */
    protected void processSharePopupChoice(int positionInList) {
        dismissPopup();
        int choice = positionInList + 1;
        Log.i(this, "Choice: " + choice);
        if (listener != null) {
            listener.handleSharePopupChoice(choice);
        }
    }


    public void setOnSharePopupChoiceListener(OnSharePopupChoiceListener listener) {
        this.listener = listener;
    }


    @Override
    protected void finalize() throws Throwable {
        listener = null;
        slmListView = null;
        popupWindow = null;
        popupView = null;
        context = null;
        rootView = null;
        inflater = null;
        super.finalize();
    }

    private final class MenuItem {
        public final String text;

        public MenuItem(int id, String text) {
            this.text = text;
        }
    }

}
