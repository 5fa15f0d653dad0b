package global.juscall.android.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.discover.out.CountryPrice;
import com.zenrimex.cyvabex.discover.out.OutCountryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickCountryActivityTest {

    /** The price list's first row carries the section header; a tapped row is the result. */
    @Test
    public void firstRowHasTheHeaderAndPicks() {
        // The online config holds nothing here; the list is the out-call countries it would give.
        CountryPrice germany = new CountryPrice();
        germany.name = "Germany";
        germany.iso = "DE";
        germany.code = "+49";
        OutCountryManager.getInstance().getCountryPrices(RuntimeEnvironment.getApplication()).add(germany);
        PickCountryActivity activity = Robolectric.buildActivity(PickCountryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);

        View first = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.Available_countries),
                ((TextView) first.findViewById(R.id.header_text)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.header).getVisibility());
        assertEquals("Germany", ((TextView) first.findViewById(R.id.tv_country_name)).getText().toString());
        first.findViewById(R.id.ll_country).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("+49", shadowOf(activity).getResultIntent().getStringExtra("extra_country_code"));
    }
}
