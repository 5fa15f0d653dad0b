/*
 * Row click handler that posts a CountrySelectEvent holding its row's country on the default
 * EventBus. The picker activity subscribes on the main thread and finishes with that country as
 * its result.
 */
package global.juscall.android.main;

import android.view.View;

import com.zenrimex.cyvabex.discover.out.CountryPrice;

import global.juscall.android.main.CountryEvents.CountrySelectEvent;

import org.greenrobot.eventbus.EventBus;

final class CountryClickListener implements View.OnClickListener {
  private final CountryPrice country;

  private CountryClickListener(CountryPrice country) {
    this.country = country;
  }

  public static View.OnClickListener create(CountryPrice country) {
    return new CountryClickListener(country);
  }

  @Override
  public final void onClick(View v) {
    EventBus.getDefault().post(new CountrySelectEvent(country));
  }
}
