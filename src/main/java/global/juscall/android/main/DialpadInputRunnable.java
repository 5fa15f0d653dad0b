package global.juscall.android.main;

/**
 * Defers startCall with a fixed number and keeps a strong reference to the fragment until it
 * runs.
 */
final class DialpadInputRunnable implements Runnable {
  private final String number;
  private final DialpadFragment fragment;

  private DialpadInputRunnable(DialpadFragment fragment, String number) {
    this.fragment = fragment;
    this.number = number;
  }

  public static Runnable create(DialpadFragment fragment, String number) {
    return new DialpadInputRunnable(fragment, number);
  }

  @Override
  public final void run() {
    fragment.startCall(number);
  }
}
