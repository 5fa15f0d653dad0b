/*
 * Event posted when a country row is clicked; the subscriber reads its package-private country
 * field directly.
 */
package global.juscall.android.main;

import com.zenrimex.cyvabex.discover.out.CountryPrice;

public final class CountryEvents {
  public static final class CountrySelectEvent {
    CountryPrice country;

    public CountrySelectEvent(CountryPrice country) {
      this.country = country;
    }
  }
}
