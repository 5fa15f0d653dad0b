/*
 * Drives the boomerang form through a create pass and then an edit pass in one test, reading the
 * results from the app's Realm database. The form helper launches the activity the way the app
 * does: the start method builds the intent on a plain host activity, and the form is then built
 * from that intent. A null web call opens an empty form, and a web call opens it for editing. Each
 * save is awaited until the form finishes, and the realm is refreshed before each query.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cyvabex.R;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.db.WebCall;
import com.zenrimex.cyvabex.db.WebCallLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class BoomerangNewActivityTest {

    /**
     * Creating a boomerang: the web service makes its room, link and password; it is stored and
     * shared. Editing it: the form starts with its fields, saving needs a name and a label, and
     * the saved edit keeps the room, link and call logs and opens no share screen. (One method:
     * the app starts once.)
     */
    @Test
    public void createThenEditKeepsTheRoomAndItsLogs() throws Exception {
        TestSession.signUpAndLogIn("+15550000001");
        BoomerangNewActivity form = form(null);
        ((EditText) form.findViewById(R.id.etName)).setText("Shop");
        ((EditText) form.findViewById(R.id.etLabel)).setText("Sales");
        assertTrue(form.findViewById(R.id.btnCreate).performClick());
        // Saving is asynchronous, so the test waits on isFinishing before it reads the started
        // intent or the database.
        TestSession.await(form::isFinishing);
        Intent share = shadowOf(form).getNextStartedActivity();
        assertEquals(BoomerangShareActivity.class.getName(), share.getComponent().getClassName());
        WebCall webCall = share.getParcelableExtra("webCall");
        Realm realm = RealmManager.getDefaultRealm();
        // refresh brings in writes committed on other threads; without it the query could miss the
        // new row and return null.
        realm.refresh();
        WebCall created = realm.where(WebCall.class).equalTo("wid", webCall.getWid()).findFirst();
        assertEquals("Shop", created.getName());
        String url = created.getUrl();
        // The link must start at the local test server's address and end with this web call's id;
        // the url is the failure message, so a miss shows the actual value.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/b/" + webCall.getWid()));
        assertEquals(6, created.getPwd().length());

        WebCallLog log = new WebCallLog();
        log.setRid("R1");
        // A log with rid R1 is attached inside a transaction, so the edit has something to keep;
        // the last check expects exactly this one log.
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(webCall).getLogs().add(r.copyToRealmOrUpdate(log)));
        form = form(webCall);
        EditText name = form.findViewById(R.id.etName);
        EditText label = form.findViewById(R.id.etLabel);
        assertEquals("Shop", name.getText().toString());
        assertEquals("Sales", label.getText().toString());

        // A label of a single space must disable the save button, so blank input counts as empty.
        label.setText(" ");
        assertFalse(form.findViewById(R.id.btnCreate).isEnabled());
        label.setText("VIP");
        name.setText("Shop 2");
        assertTrue(form.findViewById(R.id.btnCreate).performClick());
        TestSession.await(form::isFinishing);
        // A null here means the saved edit started no activity at all, not even the share screen.
        assertNull(shadowOf(form).getNextStartedActivity());
        realm.refresh();
        WebCall saved = realm.where(WebCall.class).equalTo("wid", webCall.getWid()).findFirst();
        assertEquals("Shop 2", saved.getName());
        assertEquals("VIP", saved.getLabel());
        assertEquals(url, saved.getUrl());
        assertEquals(1, saved.getLogs().size());
    }

    /**
     * Returns a fully set-up form, built from the exact intent the start method issued.
     */
    private static BoomerangNewActivity form(WebCall webCall) {
        Activity host = Robolectric.setupActivity(Activity.class);
        BoomerangNewActivity.start(host, webCall);
        return Robolectric.buildActivity(BoomerangNewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }
}
