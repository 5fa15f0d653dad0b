/*
 * Receives either the parsed payment history list or a failure reason from PaymentManager.
 */
package global.juscall.android.history;

import global.juscall.android.payment.PaymentManager.HistoryRecord;

import java.util.ArrayList;

public interface PaymentHistoryCallback {
    void onHistory(ArrayList<HistoryRecord> records);
    void onError(String reason);
}
