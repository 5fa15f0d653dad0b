/*
 * Checks the share sheet shown for a number invite from the dialpad. The sheet is opened over the
 * About screen with an invite text and the number, the sheet's SMS row is found by its item type,
 * and clicking it starts a SENDTO intent. The test checks that the intent goes to smsto: plus the
 * number, with a body of the app label, invite title and invite URL on separate lines.
 */
package com.zenrimex.cyvabex.share2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvabex.R;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.settings.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    /** An invite to a number (as the dialpad sends it) offers SMS, which opens a message to that number with the invite. */
    @Test
    public void smsInviteGoesToTheNumber() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The invite's title and URL are reused in the final body check, so both sides use the
        // same values.
        InviteText invite = new InviteText.Builder(InviteText.getAddMeTitle(), InviteText.getInviteUrl()).inviteText;
        BottomSheetDialog sheet = ShareSheet.show(activity, "Invite +15550000151",
                new ShareInfo.Builder(2, "dialpad", invite).setText("+15550000151").shareInfo, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheet.isShowing());

        RecyclerView items = sheet.findViewById(R.id.recycler_view_bottom_sheet);
        // The width is fixed at exactly 480. The height spec 0 is UNSPECIFIED, which lets the list
        // measure all its items.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        items.layout(0, 0, 480, 2000);
        View sms = null;
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            View row = items.findViewHolderForAdapterPosition(i).itemView;
            // Each row's tag is its ShareItem. The row with type 12 is the one whose click must
            // produce the SMS intent; if several matched, the last would be used.
            if (((ShareSheet.ShareItem) row.getTag()).type == 12) {
                sms = row;
            }
        }
        sms.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:+15550000151", intent.getDataString());
        // The body is the app label, the add-me title and the invite URL, joined by newlines.
        assertEquals(LoginManager.getAppLabel() + "\n" + InviteText.getAddMeTitle() + "\n" + InviteText.getInviteUrl(),
                intent.getStringExtra("sms_body"));
    }
}
