/*
 * Expects the ticket entry screen, obtained through EntryTest, to show a root warning dialog as
 * soon as it opens, one that cannot be cancelled. A submitted ticket must then give no result and
 * raise a fresh dialog of the same kind.
 */
package com.fennobex.paytix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.fennobex.paytix.activities.ActivityTicketEntry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RootDetectionTest extends PayTixTestBase {

    /**
     * Requires the dialog to be showing, not cancelable, and to have a message that begins with
     * the root warning.
     */
    static void assertRootDialog(Dialog d) {
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelable());
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Root has been detected on this device."));
    }

    @Test
    public void rootedDeviceIsStoppedByDialog() throws Exception {
        ActivityTicketEntry a = EntryTest.entry();
        Dialog atStart = ShadowDialog.getShownDialogs().get(0);
        assertRootDialog(atStart);
        EntryTest.choose(a, "Philadelphia, PA");
        assertNull(EntryTest.submit(a, "1234567"));
        // Must be a new dialog instance, not the one shown at start.
        assertNotSame(atStart, ShadowDialog.getLatestDialog());
        assertRootDialog(ShadowDialog.getLatestDialog());
    }
}
