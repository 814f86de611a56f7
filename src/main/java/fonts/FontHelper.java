/*
 * Applies the platform's regular sans-serif face to labels and text fields and its medium weight
 * to buttons; each call replaces whatever typeface the view had.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Sets the platform's sans-serif fonts on labels, fields and buttons.
 */
public class FontHelper {

    public FontHelper(Context context) {
    }

    public void applyTextFont(TextView view) {
        view.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public void applyEditTextFont(EditText editText) {
        editText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public void applyButtonFont(Button button) {
        button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
