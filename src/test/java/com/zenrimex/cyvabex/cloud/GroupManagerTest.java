package com.zenrimex.cyvabex.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.zenrimex.cyvabex.TestSession.signUpAndLogIn;
import static com.zenrimex.cyvabex.TestSession.settle;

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
        List<Person> members = new ArrayList<>();
        members.add(Person.create(MtcUser.Mtc_UserFormUri(3, "+15550000002"), bob, "Bob"));
        String[] gid = new String[1];
        GroupManager.createGroup("Team", members, new GroupManager.GroupCreateCallback() {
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
        settle();
        GroupEntity stale = new GroupEntity();
        stale.setId("G-gone");
        stale.setName("Gone");
        GroupRepository.saveGroups(stale);
        settle();
        assertNotNull(GroupRepository.findGroupDefault("G-gone"));

        GroupManager.refreshRelations(0, null);
        settle();
        assertNull(GroupRepository.findGroupDefault("G-gone"));
        assertEquals("Team", GroupRepository.findGroupDefault(gid[0]).getName());
    }
}
