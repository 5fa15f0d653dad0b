/*
 * Checks that a full refresh from the service restores a group removed only from the local
 * repository, together with its member list.
 */
package com.zenrimex.cyvabex.db;

import static org.junit.Assert.assertEquals;
import static com.zenrimex.cyvabex.TestSession.signUpAndLogIn;
import static com.zenrimex.cyvabex.TestSession.settle;
import static com.zenrimex.cyvabex.cloud.GroupManagerTest.createGroup;

import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.cloud.GroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupChangeListenerTest {

    /** Groups the phone lost come back from a refresh with their members. */
    @Test
    public void refreshedGroupsComeBackWithTheirMembers() throws Exception {
        signUpAndLogIn("+15550000001");
        String gid = createGroup("Team", MtcTestPeer.addUser("+15550000002", "pw", "Bob"));
        // false is passed as given. Only the local row is removed, so the group still exists on
        // the service for the refresh to bring back.
        GroupRepository.removeGroups(false, gid);
        settle();

        GroupManager.refreshRelations(0, null);
        settle();
        // Two members are expected, although createGroup picks only the one peer.
        assertEquals(2, GroupRepository.findGroupDefault(gid).getMembers().size());
    }
}
