/*
 * Message row for a link card. bind parses the log's content into an
 * ImSystemInfo.MtcImParametersKeyBean through InfoHelpers.fromJson, passes the result through
 * NullChecks.requireNonNull, loads its cover URL into ivCover with ImageLoader, and shows its
 * title and summary.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cyvabex.R;
import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.util.NullChecks;

public class LinkHolder extends MessageHolder {
    @BindView(R.id.ivCover)
    ImageView ivCover;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvSummary)
    TextView tvSummary;

    public LinkHolder(View itemView, int chatItemRes) {
        super(itemView, chatItemRes);
    }

    @Override
    public void bind(CallLog callLog) {
        super.bind(callLog);
        ImSystemInfo.MtcImParametersKeyBean bean = NullChecks.requireNonNull(InfoHelpers.fromJson(callLog.getContent(),
                ImSystemInfo.MtcImParametersKeyBean.class));
        ImageLoader.loadUrl(itemView.getContext(), bean.getCover(), ivCover);
        tvTitle.setText(bean.getTitle());
        // Both branches set visibility, so a reused row never keeps a hidden or shown summary from
        // an earlier bind. An empty or null summary hides the view.
        if (TextUtils.isEmpty(bean.getSummary())) {
            tvSummary.setVisibility(View.GONE);
        } else {
            tvSummary.setText(bean.getSummary());
            tvSummary.setVisibility(View.VISIBLE);
        }
    }
}
