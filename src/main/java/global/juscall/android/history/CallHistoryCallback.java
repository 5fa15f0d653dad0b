/*
 * Receives the parsed call history list from PaymentManager.getCallHistory.
 */
package global.juscall.android.history;

import global.juscall.android.payment.PaymentManager.HistoryRecord;

import java.util.ArrayList;

public interface CallHistoryCallback {
    void onHistory(ArrayList<HistoryRecord> records);
}
