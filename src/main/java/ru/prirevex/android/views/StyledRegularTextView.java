/*
 * Text view whose two constructors apply FontHelper's regular font. The font is skipped in the
 * layout editor, where isInEditMode is true, so the view still renders in previews.
 */
package ru.prirevex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.prirevex.android.utils.FontHelper;

public class StyledRegularTextView extends TextView {
    public StyledRegularTextView(Context context) {
        super(context);
        setProperties(context);
    }

    public StyledRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProperties(context);
    }

    private void setProperties(Context context) {
        if (!isInEditMode())
            FontHelper.setProximaNovaRegFontToView(this);
    }
}
