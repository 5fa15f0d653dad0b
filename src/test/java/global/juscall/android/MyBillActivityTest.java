package global.juscall.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcTestPeer;
import com.zenrimex.cyvabex.MainActivityTest;
import com.zenrimex.cyvabex.TestSession;
import com.zenrimex.cyvabex.plus.PremiumManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MyBillActivityTest {

    /**
     * The screen has its title; choosing 2024/03 and tapping Show bill lists the purchase and the paid calls of March 2024, not the purchase of
     * March 2017, with the credits bought or spent and the credits left after each, in rows laid out on the screen.
     */
    @Test
    public void billIsFilteredByTheChosenYear() throws Exception {
        String uid = MtcTestPeer.addUser("+15550500", "pw", "Me");
        Calendar march = Calendar.getInstance();
        march.set(2017, Calendar.MARCH, 15, 12, 0);
        MtcTestPeer.addPayment(uid, march.getTimeInMillis(), 3);
        march.set(Calendar.YEAR, 2024);
        MtcTestPeer.addPayment(uid, march.getTimeInMillis(), 5);
        TestSession.login("+15550500");
        // two paid out-calls after it, of 90 s and 30 s, at 0.05 credits a begun minute
        for (int i = 0; i < 2; i++) {
            long start = march.getTimeInMillis() + (i + 1) * 3600000L;
            PremiumManager.startOutCall(start, "+442071234567", "call" + i, (reason, minutes) -> { });
            PremiumManager.endOutCall(start + 90000 - i * 60000, "call" + i, () -> { });
        }

        MyBillActivity bill = Robolectric.buildActivity(MyBillActivity.class).setup().get();
        TestSession.settle();
        ((Spinner) bill.findViewById(R.id.spinner_year)).setSelection(8);
        ((Spinner) bill.findViewById(R.id.spinner_month)).setSelection(2);
        TestSession.settle();
        assertEquals(bill.getString(R.string.Account_activity), ((Toolbar) bill.findViewById(R.id.toolbar)).getTitle());
        TextView showBill = bill.findViewById(R.id.tv_show_bill);
        assertEquals(bill.getString(R.string.Show_bill), showBill.getText().toString());
        showBill.performClick();
        RecyclerView list = bill.findViewById(R.id.recycler_view_bills);
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(MainActivityTest.row(list, "5.000 credits"));
        // each call row shows the credit left after it
        assertNotNull(MainActivityTest.row(list, "7.900 credits"));
        assertNotNull(MainActivityTest.row(list, "7.850 credits"));
        // the rows are laid out inside the window
        TestSession.settle();
        assertTrue(TestSession.isOnScreen(list.getChildAt(0)));
    }
}
