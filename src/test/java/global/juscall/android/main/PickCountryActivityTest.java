package global.juscall.android.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickCountryActivityTest {

    /** The price list's first row carries the section header; a tapped row is the result. */
    @Test
    public void firstRowHasTheHeaderAndPicks() {
        // the list is the out-call countries of the online config that the app's start reads
        PickCountryActivity activity = Robolectric.buildActivity(PickCountryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view);

        View first = list.getAdapter().getView(0, null, list);
        assertEquals(activity.getString(R.string.Available_countries),
                ((TextView) first.findViewById(R.id.header_text)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.header).getVisibility());
        assertEquals("United Kingdom", ((TextView) first.findViewById(R.id.tv_country_name)).getText().toString());
        first.findViewById(R.id.ll_country).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("+44", shadowOf(activity).getResultIntent().getStringExtra("extra_country_code"));
    }
}
