// Stand-in for the host app's NumberTextView: a text view that shows a count.
package org.telegram.ui.Components;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class NumberTextView extends TextView {

    public NumberTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * animated is ignored; the text changes at once.
     */
    public void setNumber(int number, boolean animated) {
        setText(String.valueOf(number));
    }
}
