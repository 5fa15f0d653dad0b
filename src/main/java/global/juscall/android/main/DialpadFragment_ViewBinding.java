/*
 * Binds the dialpad fragment's layout. The constructor looks up each view in the given root,
 * stores the ones the fragment uses in its fields, and attaches click and long-click listeners
 * that call the fragment's handlers. It keeps its own reference to every view that got a listener
 * so that unbind can detach them. unbind may be called once: it clears the fragment's view fields
 * and the listeners, and a second call throws.
 */
package global.juscall.android.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvabex.R;
import com.zenrimex.cyvabex.view.DigitsEditText;

public class DialpadFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; a null value marks the bindings as already cleared.
   */
  private DialpadFragment target;

  /**
   * Views that hold listeners, kept only for unbind; the keypad keys have no field on the
   * fragment, so these are their only references here.
   */
  private View nameView;
  private View deleteView;
  private View countryView;
  private View voiceCallFabView;
  private View videoCallFabView;
  private View outCallFabView;
  private View dialpad0View;
  private View dialpad1View;
  private View dialpad2View;
  private View dialpad3View;
  private View dialpad4View;
  private View dialpad5View;
  private View dialpad6View;
  private View dialpad7View;
  private View dialpad8View;
  private View dialpad9View;
  private View dialpadStarView;
  private View dialpadPoundView;

  public DialpadFragment_ViewBinding(DialpadFragment target, View source) {
    this.target = target;

    // Required lookups throw with the quoted description when the id is absent from the layout or
    // the view is not of the requested type, so a layout missing any of these views fails right
    // here.
    target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.keyboard_layout, "field 'mParentLayout'", RelativeLayout.class);
    target.mEdtPhoneNumber = Utils.findRequiredViewAsType(source, R.id.dialpad_txt, "field 'mEdtPhoneNumber'", DigitsEditText.class);
    target.mTvPriceCountry = Utils.findRequiredViewAsType(source, R.id.dialpad_country, "field 'mTvPriceCountry'", TextView.class);
    View view;
    // A view that is both a field and a listener host is found once as a plain view and then cast
    // for the field, so one lookup feeds both.
    view = Utils.findRequiredView(source,  R.id.tv_name, "field 'mTvName' and method 'onClickName'");
    target.mTvName = Utils.castView(view, R. id.tv_name, "field 'mTvName'", TextView.class);
    nameView = view;
    // The debouncing listener drops clicks that arrive before its re-enable post runs, so a quick
    // double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickName();
      }
    });

    target.mIvFlag = Utils.findRequiredViewAsType(source, R.id.dialpad_flag, "field 'mIvFlag'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.dialpad_delete
        , "field 'mIvDelete', method 'onClickDialpad', and method 'clearNumber'");
    target.mIvDelete = Utils.castView(view,R. id.dialpad_delete, "field 'mIvDelete'", ImageView.class);
    deleteView = view;
    // The delete key sends its click to the shared keypad handler with the view, so the handler
    // can tell this key from the digits.
    view.setOnClickListener(new DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickDialpad(p0);
      }
    });
    // A long press clears the whole number. Returning clearNumber's result tells Android whether
    // the press was consumed, and when it is true the normal click does not follow.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public final boolean onLongClick(View p0) {
        return target.clearNumber();
      }
    });
    // The country area is stored as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source,R. id.dialpad_layout_country, "field 'mViewCountry' and method 'startCountryListActivity'");
    target.mViewCountry = view;
    countryView = view;
    view.setOnClickListener(new DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.startCountryListActivity();
      }
    });
    // The voice and video buttons share onClickVoiceVideoFab and are told apart by the clicked
    // view passed in.
    view = Utils.findRequiredView(source,R. id.fab_voice, "field 'mVoiceCallFab' and method 'onClickVoiceVideoFab'");
    target.mVoiceCallFab = Utils.castView(view,R.id.fab_voice, "field 'mVoiceCallFab'", ImageView.class);
    voiceCallFabView = view;
    view.setOnClickListener(new  DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickVoiceVideoFab(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_video, "field 'mVideoCallFab' and method 'onClickVoiceVideoFab'");
    target.mVideoCallFab = Utils.castView(view,R. id.fab_video, "field 'mVideoCallFab'", ImageView.class);
    videoCallFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickVoiceVideoFab(p0);
      }
    });
    // The out-call button goes to its own handler, which takes no view.
    view = Utils.findRequiredView(source,R. id.fab_out, "field 'mOutCallFab' and method 'onClickOutFab'");
    target.mOutCallFab = Utils.castView(view, R.id.fab_out, "field 'mOutCallFab'", ImageView.class);
    outCallFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickOutFab();
      }
    });
    // Key 0 is the only key with a long press, which calls keyPressPlus; as with delete, a true
    // result stops the short click from also firing.
    view = Utils.findRequiredView(source,R. id.dialpad_0, "method 'onClickDialpad' and method 'keyPressPlus'");
    dialpad0View = view;
    view.setOnClickListener(new DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickDialpad(p0);
      }
    });
    view.setOnLongClickListener(new  View.OnLongClickListener () {
      @Override
      public final boolean onLongClick(View p0) {
        return target.keyPressPlus();
      }
    });
    // Keys 1 to 9, star and pound get only a click listener, and each passes its own view to
    // onClickDialpad.
    view = Utils.findRequiredView(source, R.id.dialpad_1, "method 'onClickDialpad'");
    dialpad1View = view;
    view.setOnClickListener(new DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickDialpad(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialpad_2, "method 'onClickDialpad'");
    dialpad2View = view;
    view.setOnClickListener(new  DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickDialpad(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialpad_3, "method 'onClickDialpad'");
    dialpad3View = view;
    view.setOnClickListener(new  DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickDialpad(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialpad_4, "method 'onClickDialpad'");
    dialpad4View = view;
    view.setOnClickListener(new  DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickDialpad(p0);
      }
    });
    view = Utils.findRequiredView(source,R. id.dialpad_5, "method 'onClickDialpad'");
    dialpad5View = view;
    view.setOnClickListener(new DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickDialpad(p0);
      }
    });
    view = Utils.findRequiredView(source,R. id.dialpad_6, "method 'onClickDialpad'");
    dialpad6View = view;
    view.setOnClickListener(new  DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickDialpad(p0);
      }
    });
    view = Utils.findRequiredView(source,R. id.dialpad_7, "method 'onClickDialpad'");
    dialpad7View = view;
    view.setOnClickListener(new  DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickDialpad(p0);
      }
    });
    view = Utils.findRequiredView(source,R. id.dialpad_8, "method 'onClickDialpad'");
    dialpad8View = view;
    view.setOnClickListener(new DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickDialpad(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialpad_9, "method 'onClickDialpad'");
    dialpad9View = view;
    view.setOnClickListener(new  DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickDialpad(p0);
      }
    });
    view = Utils.findRequiredView(source,R. id.dialpad_star, "method 'onClickDialpad'");
    dialpadStarView = view;
    view.setOnClickListener(new  DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickDialpad(p0);
      }
    });
    view = Utils.findRequiredView(source,R. id.dialpad_pound, "method 'onClickDialpad'");
    dialpadPoundView = view;
    view.setOnClickListener(new  DebouncingOnClickListener () {
      @Override
      public final void doClick(View p0) {
        target.onClickDialpad(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DialpadFragment target = this.target;
    // Reading target into a local and nulling the field first makes a second unbind throw rather
    // than touch views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the view fields keeps the fragment from holding views after its layout is gone.
    target.mParentLayout = null;
    target.mEdtPhoneNumber = null;
    target.mTvPriceCountry = null;
    target.mTvName = null;
    target.mIvFlag = null;
    target.mIvDelete = null;
    target.mViewCountry = null;
    target.mVoiceCallFab = null;
    target.mVideoCallFab = null;
    target.mOutCallFab = null;

    // Each anonymous listener captures the fragment, so removing them cuts the link from the views
    // back to it. Delete and 0 also lose their long-click listeners, the only two views that had
    // one.
    nameView.setOnClickListener(null);
    nameView = null;
    deleteView.setOnClickListener(null);
    deleteView.setOnLongClickListener(null);
    deleteView = null;
    countryView.setOnClickListener(null);
    countryView = null;
    voiceCallFabView.setOnClickListener(null);
    voiceCallFabView = null;
    videoCallFabView.setOnClickListener(null);
    videoCallFabView = null;
    outCallFabView.setOnClickListener(null);
    outCallFabView = null;
    dialpad0View.setOnClickListener(null);
    dialpad0View.setOnLongClickListener(null);
    dialpad0View = null;
    dialpad1View.setOnClickListener(null);
    dialpad1View = null;
    dialpad2View.setOnClickListener(null);
    dialpad2View = null;
    dialpad3View.setOnClickListener(null);
    dialpad3View = null;
    dialpad4View.setOnClickListener(null);
    dialpad4View = null;
    dialpad5View.setOnClickListener(null);
    dialpad5View = null;
    dialpad6View.setOnClickListener(null);
    dialpad6View = null;
    dialpad7View.setOnClickListener(null);
    dialpad7View = null;
    dialpad8View.setOnClickListener(null);
    dialpad8View = null;
    dialpad9View.setOnClickListener(null);
    dialpad9View = null;
    dialpadStarView.setOnClickListener(null);
    dialpadStarView = null;
    dialpadPoundView.setOnClickListener(null);
    dialpadPoundView = null;
  }
}
