/*
 * Builds a horoscope screen with a card for the mother and, outside pregnancy mode, one for the
 * youngest child. setData reads the User singleton, asks DataManager for each sign's text and adds
 * one inflated card per person through addHoroscope. The title is the base string with the current
 * month's name appended. isPregnant remembers the mode the cards were built for, and
 * onReturnToFragment rebuilds them only when the user's mode has changed.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;

public class HoroscopeFragment extends AbstractFragment {
    private BuebchenActionBar actionBar;
    private LinearLayout parentContainer;
    /**
     * The mode the current cards were built with, which onReturnToFragment compares against to
     * decide whether to rebuild.
     */
    boolean isPregnant = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getOnCreateView(inflater, R.layout.activity_horoscope);
    }

    @Override
    protected void initView() {
        View view = getView();

        actionBar = (BuebchenActionBar) view.findViewById(R.id.horoscope_action_bar);
        actionBar.setTitle(getTitle());
        actionBar.setToggleButton(this);
        actionBar.disableRightButton();

        parentContainer = (LinearLayout) view.findViewById(R.id.horoscope_scroll_child);

        setData();
    }

    private void setData() {
        User user = User.getInstance();
        if (user != null) {
            isPregnant = user.isPregnant;
            // The mother's card is always added when a user exists. Its text is requested with
            // true, while the child's text below is requested with false.
            addHoroscope(getZodiacSignIconRes(user.zodiacSign), R.string.activity_horoscope_mother_title, DataManager.getHoroscope(user.zodiacSign, true));

            if (!isPregnant) {
                // Only the youngest child gets a card; with no child, only the mother's card is
                // shown.
                Child userChild = user.getYoungestChild();
                if (userChild != null) {
                    addHoroscope(getZodiacSignIconRes(userChild.zodiacSign), R.string.activity_horoscope_baby_title, DataManager.getHoroscope(userChild.zodiacSign, false));
                }
            }
        }
    }

    private void addHoroscope(int zodiacSignRes, int horoscopeTitleRes, String horoscopeText) {
        // The card is inflated against the container with attachToRoot false, so the container's
        // layout params apply. It is then added explicitly at the end.
        View horoscopeView = getActivity().getLayoutInflater().inflate(R.layout.activity_horoscope_item, parentContainer, false);

        ImageView zodiacSign = (ImageView) horoscopeView.findViewById(R.id.zodiak_image_view);
        TextView horoscopeTitle = (TextView) horoscopeView.findViewById(R.id.horoscope_title_text_view);
        TextView horoscopeDetails = (TextView) horoscopeView.findViewById(R.id.horoscope_details_view);

        zodiacSign.setImageResource(zodiacSignRes);
        horoscopeTitle.setText(horoscopeTitleRes);
        horoscopeDetails.setText(horoscopeText);

        parentContainer.addView(horoscopeView);
    }

    private CharSequence getTitle() {
        StringBuffer title = new StringBuffer(getString(R.string.activity_horoscope_title));

        // Only the month field is read, taken from the current time in the default time zone. The
        // switch below maps it to a month string resource.
        Calendar calendar = java.util.Calendar.getInstance(new Locale("uk"));
        calendar.setTimeInMillis(System.currentTimeMillis());

        int monthRes = 0;
        switch (calendar.get(java.util.Calendar.MONTH)) {
            case java.util.Calendar.JANUARY:
                monthRes = R.string.activity_horoscope_jan;
                break;
            case java.util.Calendar.FEBRUARY:
                monthRes = R.string.activity_horoscope_feb;
                break;
            case java.util.Calendar.MARCH:
                monthRes = R.string.activity_horoscope_mar;
                break;
            case java.util.Calendar.APRIL:
                monthRes = R.string.activity_horoscope_apr;
                break;
            case java.util.Calendar.MAY:
                monthRes = R.string.activity_horoscope_may;
                break;
            case java.util.Calendar.JUNE:
                monthRes = R.string.activity_horoscope_june;
                break;
            case java.util.Calendar.JULY:
                monthRes = R.string.activity_horoscope_july;
                break;
            case java.util.Calendar.AUGUST:
                monthRes = R.string.activity_horoscope_aug;
                break;
            case java.util.Calendar.SEPTEMBER:
                monthRes = R.string.activity_horoscope_sep;
                break;
            case java.util.Calendar.OCTOBER:
                monthRes = R.string.activity_horoscope_oct;
                break;
            case java.util.Calendar.NOVEMBER:
                monthRes = R.string.activity_horoscope_nov;
                break;
            case java.util.Calendar.DECEMBER:
                monthRes = R.string.activity_horoscope_dec;
                break;
        }

        // For example, in March the title becomes the base title, a space and the March string.
        title.append(" ").append(getString(monthRes));
        return title;
    }

    /**
     * Maps DataManager's sign constants to their drawables and returns 0 for any other value.
     */
    private int getZodiacSignIconRes(int zodiacSign) {
        int imageRes = 0;
        switch (zodiacSign) {
            case DataManager.ARIES:
                imageRes = R.drawable.horoscope_aries;
                break;

            case DataManager.TAURUS:
                imageRes = R.drawable.horoscope_taurus;
                break;

            case DataManager.GEMINI:
                imageRes = R.drawable.horoscope_gemini;
                break;

            case DataManager.CANCER:
                imageRes = R.drawable.horoscope_cancer;
                break;

            case DataManager.LEO:
                imageRes = R.drawable.horoscope_leo;
                break;

            case DataManager.VIRGO:
                imageRes = R.drawable.horoscope_sign_virgo;
                break;

            case DataManager.LIBRA:
                imageRes = R.drawable.horoscope_libra;
                break;

            case DataManager.SCORPIO:
                imageRes = R.drawable.horoscope_scorpio;
                break;

            case DataManager.SAGITTARIUS:
                imageRes = R.drawable.horoscope_saggitarius;
                break;

            case DataManager.CAPRICORN:
                imageRes = R.drawable.horoscope_capricorn;
                break;

            case DataManager.AQUARIUS:
                imageRes = R.drawable.horoscope_aquarius;
                break;

            case DataManager.PISCES:
                imageRes = R.drawable.horoscope_pisces;
                break;
        }
        return imageRes;
    }


    @Override
    public void onReturnToFragment() {
        super.onReturnToFragment();
        User user = User.getInstance();

        // Cards are rebuilt only when the user's mode differs from the one they were built with.
        // removeAllViews comes first so setData does not append a second set.
        if (isPregnant != user.isPregnant) {

            parentContainer.removeAllViews();
            setData();
        }
    }
}
