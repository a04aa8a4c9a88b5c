/*
 * The helpers use the add form's shared ids, so they serve any progress screen whose "+" opens
 * that form. The usual order is tapPlus, then an optional pickDate, then add; the form keeps a
 * picked date between adds.
 */
package ru.prirevex.android.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Calendar;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.views.BuebchenActionBar;

/** What the progress screens' tests do as a user: tap "+", fill the add form, pick its date, look. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class DynamicsScreens extends AppTestCase {

    protected void tapPlus(int actionBarId) {
        ((BuebchenActionBar) view(actionBarId)).rightButton.performClick();
        idle();
    }

    /** Types the values into the add form (second null: left as is) and taps "Добавить"; returns the toast. */
    protected String add(String first, String second) {
        // Resetting stops a toast from an earlier add from being returned; null therefore means no
        // toast, so the entry was accepted.
        ShadowToast.reset();
        ((EditText) view(R.id.first_parameter_edit_text)).setText(first);
        if (second != null)
            ((EditText) view(R.id.second_parameter_edit_text)).setText(second);
        view(R.id.add_parameter_value_button).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected void pickDate(long date) {
        view(R.id.parameters_date_button).performClick();
        // The dialog is taken right after the click, without idling first.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        // The date is split in the default zone, and the month stays zero-based as the dialog
        // expects.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
