/*
 * Shows the account's bill history by merging payment records and call charges from PaymentManager
 * into one list, sorted newest first and displayed in a RecyclerView. onCreate sets up the month
 * and year spinners, then starts both history requests. Each callback appends to the shared bills
 * list, re-sorts it, refreshes the adapter and stops the refresh indicator. Pressing the show
 * button filters the full list by the chosen year and month and hands the result to the adapter,
 * while the full list is kept for later filtering.
 */
package global.juscall.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.message.CallLogFormatter;
import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.ThemeManager;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import global.juscall.android.history.CallHistoryCallback;
import global.juscall.android.history.PaymentHistoryCallback;
import global.juscall.android.payment.PaymentManager;

public class MyBillActivity extends BaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;
    private ArrayList<Bill> bills = new ArrayList<>();
    private BillAdapter adapter;
    /**
     * Holds the year text reported by the year spinner; this initial value stands until its
     * listener fires.
     */
    private String year = "2017";
    /**
     * Two-digit month set by the month spinner listener; while it is still null, billDate ends in
     * "/null" and no bill matches.
     */
    String month;

    @Override
    protected String getPageName() {
        return "MyBillActivity";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bill;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.Account_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter receives the same list object, so records added by the history callbacks
        // appear after notifyDataSetChanged without reassigning it.
        adapter = new BillAdapter(MyBillActivity.this, bills);
        Spinner mMonthSpiner = (Spinner) findViewById(R.id.spinner_month);
        try {
            // Reads the Spinner's private mPopup field through reflection to cap the dropdown
            // height at 500 scaled by ActionBarUtils; a missing field or a popup that is not a
            // ListPopupWindow throws and is caught below.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(mMonthSpiner);
            popupWindow.setHeight((int) (500 * ActionBarUtils.getScaleFactor(this))); // 这个高度只是个数值，自己改变
        } catch (Exception e) {
            // the popup height is optional; keep the default if it cannot be set
        }
        ArrayAdapter<CharSequence> monthAdapter = ArrayAdapter.createFromResource(MyBillActivity.this, R.array.bill_months, R.layout.simple_spinner_item);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMonthSpiner.setAdapter(monthAdapter);
        mMonthSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is zero-based, so i+1 is the month number, padded to two digits to
                // match the MM pattern used in onClick: i=2 gives "03", while i=11 gives "12".
                if (String.valueOf(i+1).length()==1){
                    month = "0"+String.valueOf(i+1);
                }else{
                    month = String.valueOf(i+1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Spinner mYearSpinner = (Spinner) findViewById(R.id.spinner_year);
        ArrayAdapter<CharSequence> yearAdapter = ArrayAdapter.createFromResource(MyBillActivity.this, R.array.bill_years, R.layout.simple_spinner_item);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mYearSpinner.setAdapter(yearAdapter);
        mYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The year is taken from the item's text, so the bill_years entries must read like
                // the yyyy part of the filter pattern to match anything.
                year = adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        TextView tvShowBill = (TextView) findViewById(R.id.tv_show_bill);
        tvShowBill.setTextColor(ThemeManager.buttonColorStateList());
        tvShowBill.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_bill_refresh_layout);
        // The indicator shows while the requests are pending; whichever history callback returns
        // first clears it and disables pull-to-refresh.
        refreshLayout.setRefreshing(true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_bills);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyBillActivity.this));
        recyclerView.setAdapter(adapter);
        PaymentManager.getPaymentHistory(new PaymentHistoryCallback() {
            @Override
            public void onHistory(ArrayList<PaymentManager.HistoryRecord> mHistory) {
                for (int i = 0; i < mHistory.size(); i++) {
                    PaymentManager.HistoryRecord item = mHistory.get(i);
                    // Payment records become purchase bills with no number and zero duration;
                    // platform is stored as the bill type.
                    bills.add(new Bill(true, item.time, null, 0, item.credit, item.curCredit, item.platform));
                }
                // Sorting after each batch merges payments and calls into one newest-first order,
                // whichever callback arrives first.
                Collections.sort(bills);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onError(String err) {
                showError(err);
            }
        });
        PaymentManager.getCallHistory(new CallHistoryCallback() {
            @Override
            public void onHistory(ArrayList<PaymentManager.HistoryRecord> mHistory) {
                for (int i = 0; i < mHistory.size(); i++) {
                    PaymentManager.HistoryRecord item = mHistory.get(i);
                    // Call records become non-purchase bills that carry the dialed number and
                    // duration shown in the row.
                    bills.add(new Bill(false, item.time, item.phoneNumber, item.duration, item.credit, item.curCredit, item.platform));
                }
                Collections.sort(bills);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
            }
        });
    }

    private void showError(String err) {
        // Stops the indicator and shows the server message, or the generic failure text when err
        // is null or empty.
        refreshLayout.setRefreshing(false);
        com.zenrimex.cyvabex.util.Toasts.showToast(this, TextUtils.isEmpty(err) ? getString(R.string.operation_failed) : err);
    }

    @Override
    public void onClick(View view) {
        //显示当前选中时间的账单
        if (view.getId() == R.id.tv_show_bill) {
            ArrayList<Bill> billSelect = new ArrayList<Bill>();
            // SimpleDateFormat formats a Number as epoch milliseconds, so each long timestamp
            // becomes "yyyy/MM" in the default time zone and is compared with year + "/" + month,
            // e.g. year Y with month index 2 gives "Y/03".
            SimpleDateFormat yearAndMonth = new SimpleDateFormat("yyyy/MM");
            String billDate= year + "/"+month;
            for (int i = 0; i < bills.size(); i++) {
                if (TextUtils.equals(yearAndMonth.format(bills.get(i).timestamp), billDate)) {
                        billSelect.add(bills.get(i));
                }
            }
            // The adapter switches to the filtered list, leaving the activity's bills list whole
            // so another month can be filtered from it.
            adapter.bills = billSelect;
            adapter.notifyDataSetChanged();
        }
    }

    private final class BillAdapter extends RecyclerView.Adapter<BillViewHolder> {

        private Context context;
        ArrayList<Bill> bills;

        public BillAdapter(Context context, ArrayList<Bill> bills) {
            this.context = context;
            this.bills = bills;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a header row showing yearLabel and type 1 a bill row; the Bill constructor
            // always sets header to false, so only type 1 arises here.
            return bills.get(position).header ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            return bills.size();
        }

        @Override
        public void onBindViewHolder(BillViewHolder holder, int position) {
            Bill item = bills.get(position);
            int type = getItemViewType(position);
            if (type == 0) {
                holder.yearView.setText(item.yearLabel);
            } else {
                // The hh and a letters give a 12-hour clock with an AM/PM marker.
                holder.dateView.setText(new SimpleDateFormat("MM/dd hh:mm a", Locale.getDefault()).format(item.timestamp));
                // A leftCredits of -1 marks an unknown balance, and the left-credits text is not
                // set for it.
                if (item.leftCredits != -1)
                    holder.leftView.setText(item.formatLeftCredits(context));
                // Consumed credits get three decimals, e.g. 0.5 becomes "0.500", inserted into
                // Purchase_unit_format.
                holder.consumeView.setText(context.getString(R.string.Purchase_unit_format, new DecimalFormat("0.000").format(item.consumedCredits)));
                boolean showDuration = !item.purchase;
                holder.durationView.setText(CallLogFormatter.formatDuration(item.duration));
                // INVISIBLE rather than GONE keeps the duration's space in purchase rows so the
                // columns stay aligned.
                holder.durationView.setVisibility(showDuration ? View.VISIBLE : View.INVISIBLE);
                int itemColor = getResources().getColor(R.color.text_color_primary);
                int itemColor2 = getResources().getColor(R.color.bills_buy_credits_text_color);

                // A type of "award" labels the row as free credits, taking precedence over the
                // purchase label; other rows show the number.
                boolean isAward = "award".equals(item.type);
                holder.consumeView.setTextColor(item.purchase ? itemColor2 : itemColor);
                if (isAward) {
                    holder.numberView.setText(R.string.Free_credits);
                } else if (item.purchase) {
                    holder.numberView.setText(R.string.Buy_credits);
                } else {
                    holder.numberView.setText(item.number);
                }
                // The divider is hidden under the last row of the list currently bound.
                holder.dividerView.setVisibility(position == bills.size() - 1 ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Maps the view type from getItemViewType to a row layout; the holder receives the
            // same type so it looks up the views that layout contains.
            int resId = 0;
            switch (viewType) {
                case 0:
                    resId = R.layout.item_bill_year;
                    break;
                case 1:
                    resId = R.layout.item_bill_info;
                    break;
            }
            View view = LayoutInflater.from(context).inflate(resId, parent, false);
            return new BillViewHolder(view, viewType);
        }
    }

    private final static class BillViewHolder extends RecyclerView.ViewHolder {

        private TextView yearView;

        private TextView dateView;
        private TextView numberView;
        private TextView durationView;
        private TextView consumeView;
        private TextView leftView;
        private View dividerView;

        /**
         * Only the views for the given type are looked up and the rest stay null, so
         * onBindViewHolder touches only the fields of the matching type.
         */
        public BillViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 0:
                    yearView = (TextView) itemView.findViewById(R.id.bill_year);
                    break;
                case 1:
                    itemView.setBackgroundDrawable(ThemeManager.accentRippleDrawable());
                    dateView = (TextView) itemView.findViewById(R.id.bill_date);
                    numberView = (TextView) itemView.findViewById(R.id.bill_number);
                    durationView = (TextView) itemView.findViewById(R.id.bill_duration);
                    consumeView = (TextView) itemView.findViewById(R.id.bill_consume_credits);
                    leftView = (TextView) itemView.findViewById(R.id.bill_left_credits);
                    dividerView = itemView.findViewById(R.id.list_divider);
                    break;
            }

        }
    }

    /**
     * One row of the bill list: either a credit purchase or a charged call, with its time, credits
     * and the balance after it.
     */
    private final static class Bill implements Comparable {

        long timestamp;
        String yearLabel;
        boolean header;
        double leftCredits;
        boolean purchase;
        String number;
        long duration;
        double consumedCredits;
        String type;

        @Override
        public int compareTo(Object o) {
            Bill another = (Bill) o;
            // Orders newer bills first: a larger timestamp sorts earlier, e.g. 200 before 100, and
            // equal timestamps return -1.
            return this.timestamp >= another.timestamp ? -1 : 1;
        }

        Bill(boolean purchase, long timestamp, String number, long duration, double consumedCredits, double leftCredits, String type) {
            this.purchase = purchase;
            this.timestamp = timestamp;
            this.number = number;
            this.duration = duration;
            this.consumedCredits = consumedCredits;
            this.leftCredits = leftCredits;
            header = false;
            this.type = type;
        }

        /**
         * Formats the remaining balance with three decimals through the same string resource as
         * consumed credits, returning an empty string if formatting throws.
         */
        public String formatLeftCredits(Context context) {
            try {
                double unitPrice = this.leftCredits;
                return context.getString(R.string.Purchase_unit_format, new DecimalFormat("0.000").format(unitPrice));
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            return "";
        }
    }

}
