/*
 * Opens NotificationBeReadDetailActivity for company "8" and notice "4" with the server's token.
 * It waits for the company name, then checks the financial contact's name and the read state of
 * the legal person, financial contact and handler. Only the financial contact is expected to show
 * as read.
 */
package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.tax.api.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationBeReadDetailActivityTest {

    /** A company's read detail shows its three contacts, each marked read or not read. */
    @Test
    public void showsWhichContactsRead() throws Exception {
        JApplication.instance.getTaxHelper().setAccessToken(CompanyServer.start().token("+8613800000001"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationBeReadDetailActivity.class)
                .putExtra("param_company_id", "8").putExtra("param_notify_id", "4");
        Activity activity = Robolectric.buildActivity(NotificationBeReadDetailActivity.class, intent).setup().get();
        // The company name showing is the signal that the server's answer has been bound; the
        // later assertions rely on the rest of that answer being shown by then.
        TestSession.await(() -> "Birch Foods".equals(text(activity, R.id.company_name_text_view)));

        assertEquals("Bo", text(activity, R.id.company_financial_name));
        // Status texts are compared with the app's own string resources, not literals, so the
        // checks follow whatever text those resources hold.
        assertEquals(activity.getString(R.string.not_read), text(activity, R.id.legal_person_status_text_view));
        assertEquals(activity.getString(R.string.already_read), text(activity, R.id.financial_status_text_view));
        assertEquals(activity.getString(R.string.not_read), text(activity, R.id.handler_status_text_view));
    }

    /**
     * Reads a TextView's current text as a plain String; an id that does not point to a TextView
     * fails here with a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
