package com.zenrimex.cyvabex.tax.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.WebViewActivity;
import com.zenrimex.cyvabex.base.BaseTabFragment;
import com.zenrimex.cyvabex.message.CallLogFormatter;
import com.zenrimex.cyvabex.tax.api.ApiCallback;
import com.zenrimex.cyvabex.tax.api.ApiClient;
import com.zenrimex.cyvabex.tax.api.model.Announcement;
import com.zenrimex.cyvabex.tax.api.model.ApiResponse;
import com.zenrimex.cyvabex.tax.api.model.Notice;
import com.zenrimex.cyvabex.tax.api.params.RequestParams;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Notification tab. Users with role "user_admin" see the announcements on /notify/notifys.
 * Everyone else sees notices addressed to them on /notify/record/self. Each kind has its own
 * adapter and list.
 */
public class NotificationListFragment extends BaseTabFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;

    private int pageNum = 1;
    private String userRole;
    public List<Notice> companyNotifies;
    public List<Announcement> notifyMessages;
    public CompanyNotifyAdapter companyAdapter;
    private NotifyMessageAdapter messageAdapter;
    private int lastVisiblePosition;
    /**
     * Holds the server's "hasNext" from the last loaded page. onRefresh sets it back to true, and
     * the scroll listener loads more only while it is true.
     */
    private boolean hasNext = true;

    // Loads the next page once the last item becomes visible
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
            if (messageAdapter != null) {
                // Only one adapter is ever non-null, so this branch picks the active list. When
                // the last row becomes visible and more pages exist, pageNum is increased and that
                // page is appended. For example, with 30 rows, reaching position 29 requests page
                // 2.
                if (lastVisiblePosition == messageAdapter.getItemCount() - 1 && hasNext) {
                    pageNum++;
                    refreshThemeDots();
                }
            } else if (companyAdapter != null) {
                if (lastVisiblePosition == companyAdapter.getItemCount() - 1 && hasNext) {
                    pageNum++;
                    refreshThemeDots();
                }
            }
        }
    };

    /**
     * Returns a new fragment with no arguments; all state is loaded after the view is created.
     */
    public static NotificationListFragment updateAvatar() {
        final NotificationListFragment fragment = new NotificationListFragment();
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_notification;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The role is read once per view. It fixes both the adapter and the endpoint for that
        // view's lifetime.
        userRole = JApplication.instance.getTaxHelper().getUserType();
        mRecyclerView.addOnScrollListener(scrollListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(animator);
        mRefreshLayout.setColorSchemeColors(ThemeManager.getPrimaryColor());
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setEnabled(true);
        // Both lists exist before any request, so getItemCount returns 0 rows instead of failing
        // while the first page loads.
        companyNotifies = new ArrayList<>();
        notifyMessages = new ArrayList<>();
        if (TextUtils.equals(userRole, "user_admin")) {
            messageAdapter = new NotifyMessageAdapter();
            mRecyclerView.setAdapter(messageAdapter);
        } else {
            companyAdapter = new CompanyNotifyAdapter();
            mRecyclerView.setAdapter(companyAdapter);
        }
        // Initial load of page 1 for the chosen role.
        refreshThemeDots();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public final RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private final class NotifyMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public NotifyMessageAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.row_item_notify_message, parent, false);
            return new NotifyMessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NotifyMessageViewHolder viewHolder = (NotifyMessageViewHolder) holder;
            final Announcement message = notifyMessages.get(position);
            viewHolder.titleText.setText(message.title);
            viewHolder.dateText.setText(CallLogFormatter.formatCallTime(getContext(), message.gmtCreate, false));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NotificationBeReadInfoActivity.class);
                    intent.putExtra("param_notify_id", String.valueOf(message.id));
                    intent.putExtra("param_notify_title", message.title);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return notifyMessages.size();
        }
    }

    final class NotifyMessageViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, dateText;

        public NotifyMessageViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.notify_title_text_view);
            dateText = (TextView) itemView.findViewById(R.id.notify_item_date_text_view);
            AvatarView iconImage = (AvatarView) itemView.findViewById(R.id.notify_item_icon);
            iconImage.setAvatarResource(R.drawable.ic_notification_item);
        }
    }

    private final class CompanyNotifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public CompanyNotifyAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_company_notification_list, parent, false);
            return new CompanyNotifyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CompanyNotifyViewHolder viewHolder = (CompanyNotifyViewHolder) holder;
            final Notice notice = companyNotifies.get(position);
            viewHolder.titleText.setText(notice.title);
            viewHolder.dateText.setText(CallLogFormatter.formatCallTime(getContext(), notice.gmtCreate, false));
            viewHolder.contentText.setText(notice.content);
            // Only readState 1 counts as read and hides the dot; any other value shows it.
            if (notice.readState == 1) {
                viewHolder.indicatorView.setVisibility(View.GONE);
            } else {
                viewHolder.indicatorView.setVisibility(View.VISIBLE);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = ApiClient.getBaseUrl() + "/company-notify.html?notifyId=" + notice.notifyId + "&companyId=" + notice.companyId + "&accessToken=" + JApplication.instance.getTaxHelper().getAccessToken();
                    WebViewActivity.open(getContext(), url, "详情");
                    // Only the first tap on an unread notice lowers the activity's unread count
                    // and updates the badges, so repeated taps never count twice. The badge is
                    // hidden once the count is 0 or less.
                    if (notice.readState != 1) {
                        notice.readState = 1;
                        // Requires the fragment to be hosted by MainActivity, which owns the
                        // unread count and the notification tab badge.
                        MainActivity activity = (MainActivity) getActivity();
                        activity.unreadNotificationCount--;
                        final int unreadNotificationCount = activity.unreadNotificationCount;
                        if (unreadNotificationCount > 0) {
                            activity.notificationTab.show();
                            activity.notificationTab.setText2(String.valueOf(unreadNotificationCount));
                        } else {
                            activity.notificationTab.hide();
                        }
                        activity.updateShortcutBadge();
                    }
                    companyAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return companyNotifies.size();
        }
    }

    final class CompanyNotifyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText, dateText, contentText;
        private ImageView indicatorView;

        public CompanyNotifyViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.notification_title_text_view);
            dateText = (TextView) itemView.findViewById(R.id.notification_date_text_view);
            contentText = (TextView) itemView.findViewById(R.id.notification_content_text_view);
            indicatorView = (ImageView) itemView.findViewById(R.id.indicator_view);
        }
    }

    @Override
    public final void onRefresh() {
        pageNum = 1;
        hasNext = true;
        refreshThemeDots();
    }

    /**
     * Requests page pageNum, 30 rows per page with readState "2", from the endpoint for the
     * current role. A page-1 response clears the list before appending, and later pages append.
     * Every successful response also asks MainActivity to refresh the notification badge.
     */
    public final void refreshThemeDots() {
        if (TextUtils.equals(userRole, "user_admin")) {
            RequestParams params = new RequestParams();
            params.put("pageNum", String.valueOf(pageNum));
            params.put("pageSize", "30");
            params.put("readState", "2");
            ApiClient.get(getActivity(), "/notify/notifys?", params, R.string.request_empty_string, new ApiCallback() {

                @Override
                public void onSuccess(ApiResponse json) {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                    if (json.isSuccess()) {
                        ((MainActivity) getActivity()).refreshNotificationBadge();
                        // optBoolean returns false when "hasNext" is absent, which stops further
                        // paging.
                        hasNext = json.getDataObject().optBoolean("hasNext");
                        JSONArray list = json.getDataObject().optJSONArray("list");
                        if (pageNum == 1) {
                            notifyMessages.clear();
                        }
                        for (int i = 0; i < list.length(); i++) {
                            Announcement notice = new Announcement(list.optJSONObject(i));
                            notifyMessages.add(notice);
                        }
                    }
                    messageAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } else {
            RequestParams params = new RequestParams();
            params.put("pageNum", String.valueOf(pageNum));
            params.put("pageSize", "30");
            params.put("readState", "2");
            ApiClient.get(getActivity(), "/notify/record/self?", params, R.string.request_empty_string, new ApiCallback() {

                @Override
                public void onSuccess(ApiResponse json) {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                    if (json.isSuccess()) {
                        ((MainActivity) getActivity()).refreshNotificationBadge();
                        hasNext = json.getDataObject().optBoolean("hasNext");
                        JSONArray list = json.getDataObject().optJSONArray("list");
                        if (pageNum == 1) {
                            companyNotifies.clear();
                        }
                        if (list == null) {
                            return;
                        }
                        for (int i = 0; i < list.length(); i++) {
                            Notice notice = new Notice(list.optJSONObject(i));
                            companyNotifies.add(notice);
                        }
                    }
                    companyAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            });
        }
    }
}
