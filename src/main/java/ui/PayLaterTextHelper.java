package ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the italic style on the ticket view's notice texts.
 */
public class PayLaterTextHelper {

    public PayLaterTextHelper(Context context) {
    }

    public void styleView(TextView view) {
        view.setTypeface(view.getTypeface(), Typeface.ITALIC);
    }
}
