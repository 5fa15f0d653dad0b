/*
 * Message row that shows a guide card. bind looks up a BootManager through BootManagerFactory,
 * using the log's content string as the name, and copies its title, summary and click text into
 * the three TextViews bound by GuideFixedHolder_ViewBinding.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.conversation.boot.BootManager;
import com.zenrimex.cyvabex.conversation.boot.BootManagerFactory;
import com.zenrimex.cyvabex.util.NullChecks;
import com.cyvabex.ui.ThemeManager;

public class GuideFixedHolder extends MessageHolder {
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvSummary)
    TextView tvSummary;

    @BindView(R.id.tvClickText)
    TextView tvClickText;

    public GuideFixedHolder(View itemView, int chatItemRes) {
        super(itemView, chatItemRes);
        // The colour is read once at construction, so a later theme change does not reach an
        // existing holder.
        tvClickText.setTextColor(ThemeManager.getPrimaryColor());
    }

    @Override
    public void bind(CallLog callLog) {
        super.bind(callLog);
        // The content must name a BootManager that findByName can resolve; the result is passed
        // through NullChecks.requireNonNull before any text is set.
        BootManager bootManager = NullChecks.requireNonNull(BootManagerFactory.findByName(itemView.getContext(), callLog.getContent()));
        tvTitle.setText(bootManager.getTitle());
        tvSummary.setText(bootManager.getSummary());
        tvClickText.setText(bootManager.getClickText());
    }
}
