package global.juscall.android.main;

import android.Manifest;

import java.lang.ref.WeakReference;

final class AudioPermissionHelper {
  private static final String[] permissions = {
      Manifest.permission.RECORD_AUDIO
  };
  /**
   * Only one pending dial is kept, and a later request replaces it.
   */
  private static d.a.a_2 pendingRequest;

  static void dialWithPermission(DialpadFragment fragment, String number) {
    if (d.a.b_2.a(fragment.getActivity(), permissions)) {
      fragment.startCall(number);
    } else {
      pendingRequest = new PendingDialRequest(fragment, number);
      // Code 11 must match the case in handlePermissionResult.
      fragment.requestPermissions(permissions, 11);
    }
  }

  static void handlePermissionResult(int requestCode, int[] grantResults) {
    switch (requestCode) {
      case 11:
        if (d.a.b_2.a(grantResults)) {
          if (pendingRequest != null) {
            pendingRequest.a();
          }
        }
        // Cleared for every code-11 result, granted or not, so a denied dial is dropped.
        pendingRequest = null;
        break;
      default:
        break;
    }
  }

  private static final class PendingDialRequest implements d.a.a_2 {
    private final String number;
    /**
     * Held weakly, so a pending dial never keeps the fragment alive. If the fragment is gone,
     * nothing happens.
     */
    private final WeakReference<DialpadFragment> fragment;

    private PendingDialRequest(DialpadFragment fragment, String number) {
      this.fragment = new WeakReference<>(fragment);
      this.number = number;
    }

    @Override
    public final void a() {
      DialpadFragment f = this.fragment.get();
      if (f != null) {
        f.startCall(number);
      }
    }
  }
}
