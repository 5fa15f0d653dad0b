package com.zenrimex.cyvabex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.account.ProfileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddProfileActivityTest {

    /** A user signed up without a nickname lands on "add profile"; the nickname given there is kept on the way to the main screen. */
    @Test
    public void signUpWithoutNicknameAddsTheProfile() throws Exception {
        MtcTestPeer.addUser("+15550300", "pw", "");
        TestSession.login("+15550300");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()
                .putExtra("tab_index", 3).putExtra("from_activity_name", "LoginActivity")).setup().get();
        TestSession.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddProfileActivity.class.getName(), next.getComponent().getClassName());

        AddProfileActivity add = Robolectric.buildActivity(AddProfileActivity.class, next).setup().get();
        ((TextInputLayout) add.findViewById(R.id.layout_input_name)).getEditText().setText("Zoe");
        add.findViewById(R.id.btn_continue).performClick();
        Intent confirm = shadowOf(add).getNextStartedActivity();
        assertEquals(BasicConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        shadowOf(add).receiveResult(confirm, 100, null);
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Zoe", ProfileManager.getInstance().getNickName());

        main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        TestSession.settle();
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            assertNotEquals(AddProfileActivity.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
        }
    }
}
