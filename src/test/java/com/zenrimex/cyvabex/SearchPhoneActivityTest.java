/*
 * Drives the add-by-phone screen by typing a country code and a number, then TestSession.settle
 * lets the lookup on the database worker and its main-thread result finish. Three outcomes are
 * checked. A registered number shows the user row with Add. An unregistered number hides that row
 * and shows an invite row whose tap opens a BottomSheetDialog. An unrecognised country code shows
 * a warning and hides the whole result.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchPhoneActivityTest {

    /**
     * A number on the service shows its user with Add; a number that is not offers an invitation,
     * which opens the share sheet;
     * an unknown country code is flagged and hides the result.
     */
    @Test
    public void searchANumberFindsTheUserOrOffersAnInvitation() throws Exception {
        MtcTestPeer.addUser("+14155552671", "pw", "Erin");
        MainActivityTest.logIn("15550900");
        SearchPhoneActivity activity = Robolectric.buildActivity(SearchPhoneActivity.class).setup().get();
        assertEquals(activity.getString(R.string.Add_by_phone_number), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        EditText code = activity.findViewById(R.id.et_country_code);
        EditText number = activity.findViewById(R.id.search_view);
        View user = activity.findViewById(R.id.item_common_with_action);
        TextView name = activity.findViewById(R.id.text_primary);

        // "+1" and "4155552671" together give the number registered for Erin at the start.
        code.setText("+1");
        number.setText("4155552671");
        TestSession.settle();
        // contentEquals compares the CharSequence as it is, whether or not the text view holds
        // spans.
        assertTrue("Erin".contentEquals(name.getText()));
        assertEquals(View.VISIBLE, user.getVisibility());
        assertEquals(activity.getString(R.string.Add), ((TextView) activity.findViewById(R.id.button)).getText().toString());

        // Only the last digit changes, giving a number with no registered user.
        number.setText("4155552672");
        View invite = activity.findViewById(R.id.item_invite_friend);
        TestSession.settle();
        assertTrue(invite.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, user.getVisibility());
        invite.performClick();
        // The share sheet is shown as a dialog, so the latest dialog, not a started activity, is
        // checked.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);

        // No settle follows, so the warning and the hidden result must be set straight away when
        // the code text changes.
        code.setText("+999");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_invalid_country_code).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_result).getVisibility());
    }
}
