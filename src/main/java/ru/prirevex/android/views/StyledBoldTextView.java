/*
 * Text view whose two constructors apply FontHelper's bold font. The font is skipped in the layout
 * editor, where isInEditMode is true, so the view still renders in previews.
 */
package ru.prirevex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.prirevex.android.utils.FontHelper;

public class StyledBoldTextView extends TextView{
    public StyledBoldTextView(Context context) {
        super(context);
        setProperties(context);
    }

    public StyledBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProperties(context);
    }

    private void setProperties(Context context) {
        if (!isInEditMode())
            FontHelper.setProximaNovaBoldFontToView(this);
    }
}
