/*
 * Runs the recollection list screen under Robolectric after storing three items through
 * DoodleStorage for two users, and checks how they group and what deletion does. Items are grouped
 * by user URI, and a group's thumbnail opens a second list of that group's items. Deletions made
 * through DoodleStorage show up after the list is laid out again. The layout helper runs pending
 * main-looper work and forces a layout pass so view holders exist. The group helper reads the
 * RecollectionGroup bound to a row. Login and items must come before the activity starts.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RecollectionGroup;
import com.zenrimex.cyvabex.doodle.DoodleStorage;
import com.zenrimex.cyvabex.plus.PremiumManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class RecollectionListActivityTest {

    /**
     * Memories from calls are grouped per person, newest group first; a group opens its items;
     * deleting the newest item moves the group back, deleting the last one removes it.
     */
    @Test
    public void memoriesGroupedPerPersonAndDeleted() throws Exception {
        PremiumManagerTest.login("+15550000121");
        String ann = MtcTestPeer.addUser("+15550000122", "pw", "Ann");
        String bob = MtcTestPeer.addUser("+15550000123", "pw", "Bob");
        DoodleStorage.addRecollectionItem(ann, "doodle", "a1.jpg", "Ann");
        // The pauses give each added item a later creation time than the one before, so the
        // newest-first order asserted below never rests on two items sharing a millisecond.
        Thread.sleep(5);
        DoodleStorage.addRecollectionItem(bob, "voice", "b1.amr", "Bob");
        Thread.sleep(5);
        DoodleStorage.addRecollectionItem(ann, "doodle", "a2.jpg", "Ann");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start is called on a plain host activity, and its recorded intent is replayed, so the
        // list is built from exactly the intent start makes.
        RecollectionListActivity.start(host);
        RecollectionListActivity list = Robolectric.buildActivity(RecollectionListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView rows = layout(list);
        // The three items form two groups, one per URI. Ann's group comes first because a2.jpg,
        // added last, is the newest item.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Ann", group(rows, 0).getName());

        // A tap on row 0's thumbnail starts another RecollectionListActivity; that intent is built
        // into a second instance that lists only that group's items (a1.jpg and a2.jpg).
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        RecollectionListActivity annList = Robolectric.buildActivity(RecollectionListActivity.class, open).setup().get();
        assertEquals(2, layout(annList).getAdapter().getItemCount());

        Realm realm = RealmManager.getDefaultRealm();
        RecollectionGroup annGroup = realm.where(RecollectionGroup.class).equalTo("uri", ann).findFirst();
        // With two items, get(0) must be a2.jpg: the check below finds a1.jpg as latest, which
        // could not happen if a1.jpg had been deleted.
        DoodleStorage.deleteRecollectionItem(annGroup, annGroup.getItems().get(0));
        // Queried again so the group is read as it is after the deletion.
        annGroup = realm.where(RecollectionGroup.class).equalTo("uri", ann).findFirst();
        assertEquals("a1.jpg", annGroup.getLatestItem().getFileKey());
        // Ann's newest item is now a1.jpg, older than Bob's b1.jpg, so after a fresh layout Bob's
        // group leads.
        rows = layout(list);
        assertEquals("Bob", group(rows, 0).getName());

        DoodleStorage.deleteRecollectionItem(annGroup, annGroup.getItems().get(0));
        // Deleting a group's last item removes the group itself, not just the item.
        assertNull(realm.where(RecollectionGroup.class).equalTo("uri", ann).findFirst());
        rows = layout(list);
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    /**
     * Runs queued main-looper work so adapter changes apply. It then measures at an exact width of
     * 480 with an unspecified height (spec 0) and lays out 8000 pixels tall, so every row gets a
     * view holder. Without this, findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView layout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = activity.findViewById(R.id.list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        rows.layout(0, 0, 480, 8000);
        return rows;
    }

    /**
     * The position must already be laid out by layout(); otherwise the view holder is null and
     * this throws.
     */
    private static RecollectionGroup group(RecyclerView rows, int position) {
        return (RecollectionGroup) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumb).getTag();
    }
}
