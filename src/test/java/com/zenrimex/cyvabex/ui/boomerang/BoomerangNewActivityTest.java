package com.zenrimex.cyvabex.ui.boomerang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.cyvabex.R;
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
     * Editing a boomerang: the form starts with its fields, saving needs a name and a label, and
     * the saved edit keeps the room, link and call logs and opens no share screen.
     */
    @Test
    public void editKeepsTheRoomAndItsLogs() throws Exception {
        Realm realm = RealmManager.getDefaultRealm();
        WebCallLog log = new WebCallLog();
        log.setRid("R1");
        WebCall webCall = new WebCall().setWid("W1").setUrl("https://link/W1").setPwd("p").setName("Shop").setLabel("Sales");
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(webCall).getLogs().add(r.copyToRealmOrUpdate(log)));

        Activity host = Robolectric.setupActivity(Activity.class);
        BoomerangNewActivity.start(host, webCall);
        BoomerangNewActivity form = Robolectric.buildActivity(BoomerangNewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        EditText name = form.findViewById(R.id.etName);
        EditText label = form.findViewById(R.id.etLabel);
        assertEquals("Shop", name.getText().toString());
        assertEquals("Sales", label.getText().toString());

        label.setText(" ");
        assertFalse(form.findViewById(R.id.btnCreate).isEnabled());
        label.setText("VIP");
        name.setText("Shop 2");
        assertTrue(form.findViewById(R.id.btnCreate).performClick());
        for (int i = 0; i < 100 && !form.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
        realm.refresh();
        WebCall saved = realm.where(WebCall.class).equalTo("wid", "W1").findFirst();
        assertEquals("Shop 2", saved.getName());
        assertEquals("VIP", saved.getLabel());
        assertEquals("https://link/W1", saved.getUrl());
        assertEquals(1, saved.getLogs().size());
    }
}
