/*
 * Starts a call from the dialpad only once the microphone permission is held. If it is already
 * held, the call starts at once. Otherwise the dial is parked in a static pending request and the
 * permission is requested with code 11. handlePermissionResult, given that request's result,
 * replays the parked dial only when every permission was granted, and clears it either way.
 */
package global.juscall.android.main;

import android.Manifest;

import java.lang.ref.WeakReference;
import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class AudioPermissionHelper {
  private static final String[] permissions = {
      Manifest.permission.RECORD_AUDIO
  };
  /**
   * Only one dial can wait at a time; a second dial before the result arrives replaces the first.
   */
  private static GrantableRequest pendingRequest;

  static void dialWithPermission(DialpadFragment fragment, String number) {
    if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), permissions)) {
      fragment.startCall(number);
    } else {
      pendingRequest = new PendingDialRequest(fragment, number);
      fragment.requestPermissions(permissions, 11);
    }
  }

  static void handlePermissionResult(int requestCode, int[] grantResults) {
    switch (requestCode) {
      case 11:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (pendingRequest != null) {
            pendingRequest.grant();
          }
        }
        pendingRequest = null;
        break;
      default:
        break;
    }
  }

  private static final class PendingDialRequest implements GrantableRequest {
    private final String number;
    private final WeakReference<DialpadFragment> fragment;

    private PendingDialRequest(DialpadFragment fragment, String number) {
      this.fragment = new WeakReference<>(fragment);
      this.number = number;
    }

    @Override
    public final void grant() {
      DialpadFragment f = this.fragment.get();
      if (f != null) {
        f.startCall(number);
      }
    }
  }
}
