/*
 * Tests a full group refresh against the service test peer. The file also supplies createGroup,
 * which other tests reuse to make a group with one peer member. createGroup runs
 * GroupManager.createGroup with a callback that records only the created group's id, then settles
 * so that the callback has run before the id is returned. The refresh test removes one group on
 * the service side only, so its local copy stays until refreshRelations reconciles the two.
 */
package com.zenrimex.cyvabex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.zenrimex.cyvabex.TestSession.signUpAndLogIn;
import static com.zenrimex.cyvabex.TestSession.settle;

import com.cyvabex.cloud.lemon.MtcGroup;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.cyvabex.cloud.lemon.MtcUser;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.db.GroupEntity;
import com.zenrimex.cyvabex.db.GroupRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupManagerTest {

    /** A full refresh keeps the groups the service lists and drops local ones it no longer has. */
    @Test
    public void refreshSyncsTheLocalGroupsWithTheService() throws Exception {
        signUpAndLogIn("+15550000001");
        String bob = MtcTestPeer.addUser("+15550000002", "pw", "Bob");
        String team = createGroup("Team", bob);
        String gone = createGroup("Gone", bob);
        // Removing the group on the service leaves the local repository untouched, as the next
        // assert confirms. That stale row is what the refresh must drop.
        MtcGroup.Mtc_GroupRemove(0, gone);
        settle();
        assertNotNull(GroupRepository.findGroupDefault(gone));

        // 0 and null are passed as they stand. After the settle, the local rows must match the
        // service's list.
        GroupManager.refreshRelations(0, null);
        settle();
        assertNull(GroupRepository.findGroupDefault(gone));
        assertEquals("Team", GroupRepository.findGroupDefault(team).getName());
    }

    /** Creates the group with Bob (+15550000002) as the app does; returns its id. */
    public static String createGroup(String name, String bob) throws Exception {
        List<Person> members = new ArrayList<>();
        members.add(Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000002"), bob, "Bob"));
        // A one-slot array lets the anonymous callback hand back the id. It stays null if
        // onCreated never runs, so a caller then receives null.
        String[] gid = new String[1];
        GroupManager.createGroup(name, members, new GroupManager.GroupCreateCallback() {
            @Override public void onStart2() {
            }

            @Override public void onFinish() {
            }

            @Override public void onFailed() {
            }

            @Override public void onCreated(GroupEntity group) {
                gid[0] = group.getId();
            }
        });
        // gid[0] is set only when the callback runs. Settling first lets that happen before the
        // slot is read.
        settle();
        return gid[0];
    }
}
