/*
 * Stores boomerang "W1" with one call log "R1" from Bob, opens BoomerangInfoActivity through its
 * start method and checks the details and log list. Removal runs as two results fed back to the
 * screen. First the settings sheet answers with R.string.Remove under EXTRA_KEY_EVENT. Then a
 * confirmation with request code 2 answers OK. The stored boomerang must then be marked removed
 * and the screen finishing. Tearing the screen down afterwards must leave the log marked read.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.db.WebCall;
import com.zenrimex.cyvabex.db.WebCallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class BoomerangInfoActivityTest {

    /**
     * A boomerang's details show its name, label, description and call logs; removing it through
     * the settings sheet and the confirmation marks it removed and closes the screen, which leaves
     * its logs read.
     */
    @Test
    public void showsTheBoomerangAndRemovesIt() throws Exception {
        Realm realm = RealmManager.getDefaultRealm();
        WebCallLog log = new WebCallLog();
        log.setRid("R1");
        log.setName("Bob");
        log.setStatus(5);
        WebCall webCall = new WebCall().setWid("W1").setName("Shop").setLabel("Sales").setDescription("Call us");
        realm.executeTransaction(r -> {
            // The log is added to the managed copy that copyToRealmOrUpdate returns, not to
            // webCall, which stays an unmanaged object.
            WebCall stored = r.copyToRealmOrUpdate(webCall);
            stored.getLogs().add(r.copyToRealmOrUpdate(log));
        });

        Activity host = Robolectric.setupActivity(Activity.class);
        // start is given the object built above; the intent it starts is then built into the
        // screen under test.
        BoomerangInfoActivity.start(host, webCall);
        Intent open = shadowOf(host).getNextStartedActivity();
        ActivityController<BoomerangInfoActivity> c = Robolectric.buildActivity(BoomerangInfoActivity.class, open).setup();
        BoomerangInfoActivity info = c.get();
        assertEquals("Shop", text(info, R.id.tv_name));
        assertEquals("Sales", text(info, R.id.tv_label));
        assertEquals("Call us", text(info, R.id.tv_description));
        // The stored log gives the list at least one row.
        assertTrue(((RecyclerView) info.findViewById(R.id.recyclerView)).getAdapter().getItemCount() >= 1);

        ShadowActivity shadow = shadowOf(info);
        // Menu.FIRST is the id of the item that opens the settings sheet for a result.
        shadow.clickMenuItem(Menu.FIRST);
        Intent sheet = shadow.getNextStartedActivityForResult().intent;
        // The sheet's answer carries the chosen action's string id under EXTRA_KEY_EVENT;
        // R.string.Remove makes the screen ask for confirmation next.
        shadow.receiveResult(sheet, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_KEY_EVENT, R.string.Remove));
        ShadowActivity.IntentForResult confirm = shadow.getNextStartedActivityForResult();
        assertEquals(2, confirm.requestCode);
        shadow.receiveResult(confirm.intent, Activity.RESULT_OK, new Intent());
        // Idling lets any work queued by the confirmation finish before the stored boomerang is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(realm.where(WebCall.class).equalTo("wid", "W1").findFirst().isRemoved());
        assertTrue(info.isFinishing());

        // The read mark on the log is checked only after the full pause, stop and destroy
        // sequence.
        c.pause().stop().destroy();
        assertTrue(realm.where(WebCallLog.class).equalTo("rid", "R1").findFirst().isRead());
    }

    /**
     * Reads a TextView's current text as a plain String, failing with a ClassCastException if the
     * id points to another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
