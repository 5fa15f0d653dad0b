/*
 * Drives CompanyListActivity under Robolectric against the server from CompanyServer.start(). It
 * checks that the related-company list for phone "13800000002" loads one company, Acme Trading. It
 * then checks that clicking that row starts CompanyDetailActivity for a result with the company
 * id. Last, the transfer menu item must start TransferCompanyListActivity with the same phone
 * number. The token is set on the tax helper before the activity is built, so the list request can
 * carry it.
 */
package com.zenrimex.cyvabex.tax.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
public class CompanyListActivityTest {

    /** The related-company list asks for the phone's companies, shows them, opens one for a result and offers the transfer. */
    @Test
    public void relatedCompaniesLoadAndOpenTheDetail() throws Exception {
        JApplication.instance.getTaxHelper().setAccessToken(CompanyServer.start().token("+8613800000001"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyListActivity.class)
                .putExtra("show_type", "type_related_company_list").putExtra("phone_number", "13800000002");
        CompanyListActivity activity = Robolectric.buildActivity(CompanyListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list is filled asynchronously, so the test polls until an adapter is attached before
        // touching any row.
        TestSession.await(() -> list.getAdapter() != null);
        // Robolectric does not lay views out by itself; measuring and laying out at 480x800 makes
        // the adapter bind rows, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.getChildAt(0).findViewById(R.id.company_name_text_view);
        assertEquals("Acme Trading", name.getText().toString());

        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CompanyDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The Acme Trading row carries company id "7", which reaches the detail screen as a string
        // extra.
        assertEquals("7", detail.getStringExtra("param_company_id"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The item is passed straight to onOptionsItemSelected rather than clicked, and the
        // transfer intent must carry the phone number the list was opened with.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_transfer));
        Intent transfer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransferCompanyListActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("13800000002", transfer.getStringExtra("phone_number"));
    }
}
