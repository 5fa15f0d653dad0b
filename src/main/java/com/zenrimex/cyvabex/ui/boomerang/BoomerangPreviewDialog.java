/*
 * Dialog fragment that shows a WebCall's avatar, name, description and label. Callers build
 * arguments with newArguments, which stores the call as a parcelable under "webCall", and pass
 * them to showPreview. onViewCreated reads the same key back and fills the bound views.
 */
package com.zenrimex.cyvabex.ui.boomerang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.db.WebCall;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;

public class BoomerangPreviewDialog extends BaseDialogFragment {

    @BindView(R.id.avatarView)
    AvatarView avatarView;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_description)
    TextView tvDescription;
    @BindView(R.id.tv_label)
    TextView tvLabel;

    public static BoomerangPreviewDialog showPreview(FragmentManager fm, Bundle args) {
        FragmentTransaction ft = fm.beginTransaction();
        // A dialog already shown under the same tag is removed first, so repeated calls replace an
        // earlier preview instead of stacking one on top of another.
        Fragment preg = fm.findFragmentByTag("BoomerangPreviewDialog");
        if (preg != null) {
            ft.remove(preg);
        }
        // The removal is committed on its own; show then runs a separate transaction that adds the
        // new fragment under the same tag.
        ft.commit();
        BoomerangPreviewDialog fragment = new BoomerangPreviewDialog();
        fragment.setArguments(args);
        fragment.show(fm, "BoomerangPreviewDialog");
        return fragment;
    }

    public static Bundle newArguments(WebCall wc) {
        Bundle args = new Bundle();
        args.putParcelable("webCall", wc);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if (window != null) {
            // The no-title feature must be requested before content is set, which is why it
            // happens here before inflating.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.dialog_boomerang_preview, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        WebCall wc = getArguments().getParcelable("webCall");
        // With no WebCall in the arguments, the views keep their layout defaults.
        if (wc != null) {
            avatarView.setAvatar(wc.getThumbnail(), wc.getThumbnailLocal(), wc.getName());
            tvName.setText(wc.getName());
            tvDescription.setText(wc.getDescription());
            tvLabel.setText(wc.getLabel());
        }
    }
}
