/*
 * Defers putting a fixed number into the dialpad: run calls setNumber on the fragment, which this
 * object keeps strongly referenced until then.
 */
package global.juscall.android.main;

final class DialNumberRunnable implements Runnable {
  private final String number;
  private final DialpadFragment fragment;

  private DialNumberRunnable(DialpadFragment fragment, String number) {
    this.fragment = fragment;
    this.number = number;
  }

  public static Runnable create(DialpadFragment fragment, String number) {
    return new DialNumberRunnable(fragment, number);
  }

  @Override
  public final void run() {
    fragment.setNumber(number);
  }
}
