/*
 * Follows the drawer path from MainActivity for a logged-in user with one stored boomerang "W1"
 * named "Shop". The nav_boomerang item shows BoomerangGuideDialog, and its learn-more button
 * starts BoomerangListActivity. The first row there starts BoomerangInfoActivity, which must show
 * the name. Each screen is built from the intent the previous one started.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.TestSession.signUpAndLogIn;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.db.WebCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BoomerangGuideDialogTest {

    /**
     * The main screen's drawer item "Boomerang" shows the guide, whose "Learn more" lists the
     * user's boomerangs; a boomerang opens its details.
     */
    @Test
    public void drawerBoomerangLeadsToTheDetails() throws Exception {
        signUpAndLogIn("+15550000001");
        WebCall webCall = new WebCall().setWid("W1").setName("Shop");
        RealmManager.getDefaultRealm().executeTransaction(r -> r.copyToRealmOrUpdate(webCall));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_boomerang, 0);
        // Advancing the main looper by 250 ms lets posted or delayed work from the drawer action
        // run, so the dialog fragment exists before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        // The guide is found by its tag; null here means the drawer item did not show it, and the
        // next line fails.
        BoomerangGuideDialog guide = (BoomerangGuideDialog) main.getSupportFragmentManager().findFragmentByTag("BoomerangGuideDialog");
        guide.getView().findViewById(R.id.btn_learn_more).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BoomerangListActivity.class.getName(), open.getComponent().getClassName());
        BoomerangListActivity list = Robolectric.buildActivity(BoomerangListActivity.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The width is exactly 480 with the height left open, and the layout gives 2000 px of
        // height, so the first row is bound and has a view holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();

        BoomerangInfoActivity info = Robolectric.buildActivity(BoomerangInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Shop", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
    }
}
