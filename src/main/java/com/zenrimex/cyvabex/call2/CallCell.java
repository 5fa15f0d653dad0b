/*
 * Tracks every call in one process-wide list. Each cell holds a call's state, its status and
 * subtitle text, and the chronometer and subtitle views it writes to. Static entry points take
 * call-engine events (keyed by callId) or a number, find the matching cell, and move it through
 * setState, which sets the status text and tells the cell's listener. When a removal leaves one
 * call, the list is cleared and that call is handed to onActiveCallChanged. When no live call is
 * left, onActiveCallChanged(null) is sent. A Handler, bound to the looper of the thread that
 * builds the cell, fires a 30-second timeout while the network is missing or quality is very low,
 * and ends the call unless cancelled first.
 */
package com.zenrimex.cyvabex.call2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Chronometer;
import android.widget.TextView;

import com.zenrimex.cyvabex.CallActivity;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.analytics.Analytics;
import com.zenrimex.cyvabex.analytics.CallEventListener;
import com.zenrimex.cyvabex.analytics.EventBuilder;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcMedia;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.CallDelegate;
import com.cyvabex.ui.LoginManager;
import com.cyvabex.ui.ProximityLock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 单路通话状态数据记录。
 */
public final class CallCell implements CallEventListener {

    /**
     * Shared list of cells in creation order. Each constructor call appends here. Cells leave it
     * only through rejectCall, hangUp, or the clear() calls made when one call or none remains.
     */
    private static final List<CallCell> cells = new ArrayList<>();

    /**
     * The timer and subtitleView may be null, and every use of them checks for null first. While
     * statusText is non-empty, the timer view shows it instead of the elapsed time.
     */
    public Chronometer timer;
    public TextView titleView;
    public TextView subtitleView;

    /**
     * Set to MtcConstants.INVALIDID while no engine call is attached: a dial not yet bound, or a
     * cell reset by setState(0). Several cells may hold INVALIDID at once.
     */
    public int callId;
    /**
     * Code compares states by range (6..7 in isTalking, below 7 in updateUi, 3..5 in
     * handleTermination), so any new value must keep this numeric order.
     */
    public int state;
    public String statusText = "";
    public boolean ellipsized = false;

    /**
     * Set from Person.copyOf of the constructor argument. findByNumber matches against its uri or
     * uid.
     */
    public final Person callData;

    /**
     * Last text written to subtitleView. updateDisplayText compares against it to decide whether
     * anything changed.
     */
    public String displayText = "";
    /**
     * Value of SystemClock.elapsedRealtime at connection, used as the chronometer base. Zero means
     * the call has not connected.
     */
    public long connectedTime = 0;
    /**
     * Last media quality reported. A value of -3 or lower arms the timeout in updateUi, and -2 or
     * lower shows the checking-connection text. Connecting and resuming reset it to 0.
     */
    private int networkLevel = 0;
    private boolean paused;
    private boolean interrupted;
    // 0: none, 1: incoming, 2: outgoing
    private int direction = 0;

    /**
     * Opens a dialog for this cell, but only when calls exist and there is an active call
     * listener. A cell without an engine id is offered call again, close or cancel. Any other cell
     * is offered end or cancel. The dialog is stored so setState(0/2/3) and rejectCall can dismiss
     * it.
     */
    public final void onClick() {
        if (CallCell.hasCalls()) {
            final CallActivity activity = (CallActivity) CallDelegate.getActiveCallListener();
            if (activity != null) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                builder.setTitle(titleView.getText());
                // No engine id means no engine call to end, so the choices are re-dialing through
                // CallDelegate or simply dropping the entry with rejectCall.
                if (callId == MtcConstants.INVALIDID) {
                    builder.setItems(new String[]{activity.getString(R.string.Call), activity.getString(R.string.Close), activity.getString(R.string.Cancel)},
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // 重新呼叫
                                            CallDelegate.startCall(activity, callData, false, "call_cell");
                                            break;
                                        case 1:
                                            // 关闭
                                            rejectCall();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                } else {
                    builder.setItems(new String[]{activity.getString(R.string.End), activity.getString(R.string.Cancel)},
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // 挂断电话
                                            hangUp();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                }
                // Kept in a field so a later state change or rejectCall can dismiss a dialog that
                // has gone stale.
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }

    /**
     * Callbacks from cells to the screen that owns them. onActiveCallChanged gets the only
     * remaining cell, or null after the list has been cleared.
     */
    public interface CallCellListener {
        void onActiveCallChanged(CallCell newActive);

        void onCallRemoved(CallCell callCell);

        void onStateChanged();

        void onCallListChanged();
    }

    /**
     * Assigned in the constructor after setState runs, so that first setState finds it null and
     * notifies nothing.
     */
    public CallCellListener listener;
    private Dialog dialog;

    public static boolean hasCalls() {
        return cells.size() > 0;
    }

    /**
     * Returns the live list, not a copy. Loops that may end calls go over toArray(), as
     * setMicMuted and endAllCalls do.
     */
    public static List<CallCell> getCalls() {
        return cells;
    }

    public static boolean isTalking() {
        for (CallCell cell : cells) {
            // connecting or connected
            if (cell.state >= 6 && cell.state <= 7) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first cell in list order whose uri or uid equals the number. TextUtils.equals
     * treats two nulls as equal, so a null number matches a cell whose uri or uid is null.
     */
    public static CallCell findByNumber(String number) {
        for (CallCell callCell : cells) {
            Person person = callCell.callData;
            if (person != null &&
                    (TextUtils.equals(person.uri, number) || TextUtils.equals(person.uid, number))) {
                return callCell;
            }
        }
        return null;
    }

    /**
     * Snapshot of the list, so iterating it is unaffected by later additions or removals.
     */
    public static List<CallCell> copyCalls() {
        ArrayList<CallCell> result = new ArrayList<>();
        for (CallCell c : CallCell.cells) {
            result.add(c);
        }
        return result;
    }

    /**
     * A lookup with INVALIDID returns the first cell that has no engine id.
     */
    private static CallCell findById(int callId) {
        for (CallCell callCell : cells) {
            if (callCell.callId == callId) {
                return callCell;
            }
        }
        return null;
    }

    /**
     * Ignores the event and bundle and only refreshes analytics.
     */
    @Override
    public final void onEvent(String event, Bundle bundle) {
        Analytics.refresh();
    }

    /**
     * Stores the new state, applies that state's side effects, then notifies the listener. States
     * 1, 8, 9, 10, 11 and 13 have no case here: for them only the field changes and the listener
     * is notified.
     */
    private void setState(int nextState) {
        this.state = nextState;

        switch (state) {
            case 0:
                // to idle
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                paused = false;
                interrupted = false;
                // Clearing the id makes the idle cell count as failed in the allFailed checks. It
                // also makes onClick offer to call again.
                callId = MtcConstants.INVALIDID;
                networkLevel = 0;
                if (timer != null) {
                    timer.stop();
                }
                updateDisplayText("");
                setStatusText("", false);
                break;

            case 2:
                // answering
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                setStatusText(JApplication.instance.getString(R.string.Answering), true);
                break;

            case 3:
                // dialing
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                setStatusText(JApplication.instance.getString(R.string.Calling), true);
                break;

            case 4:
                setStatusText(JApplication.instance.getString(R.string.Calling), true);
                break;

            case 5:
                setStatusText(JApplication.instance.getString(R.string.Ringing), true);
                break;

            case 6:
                setStatusText(JApplication.instance.getString(R.string.Connecting), true);
                break;

            case 7:
                // connected
                if (connectedTime == 0) {
                    connectedTime = SystemClock.elapsedRealtime();
                }
                setStatusText("", false);
                break;

            case 12:
                // terminating
                setStatusText(JApplication.instance.getString(R.string.Call_ending), false);
                break;
        }

        if (listener != null) {
            listener.onStateChanged();
        }
    }

    /**
     * Unknown ids are ignored.
     */
    public static void setStatusTextById(int callId, String statusText, boolean ellipsized) {
        CallCell cell = CallCell.findById(callId);
        if (cell != null) {
            cell.setStatusText(statusText, ellipsized);
        }
    }

    /**
     * Null becomes "". Empty text hands the timer view back to the chronometer, which runs from
     * connectedTime when connected and is blank otherwise. Non-empty text stops the chronometer
     * and shows the text, for example ("Ringing", true) shows "Ringing...".
     */
    public final void setStatusText(String statusText, boolean ellipsized) {
        this.statusText = statusText;
        this.ellipsized = ellipsized;

        if (this.statusText == null) {
            this.statusText = "";
        }
        if (TextUtils.isEmpty(this.statusText)) {
            if (this.connectedTime != 0) {
                if (timer != null) {
                    timer.setBase(this.connectedTime);
                    timer.start();
                }
            } else {
                if (timer != null) {
                    timer.setText("");
                }
            }
        } else {
            // Without a timer view, the text is only stored in the fields.
            if (timer == null) {
                return;
            }
            timer.stop();
            if (this.ellipsized) {
                timer.setText(this.statusText + "...");
            } else {
                timer.setText(this.statusText);
            }
        }
    }

    /**
     * Drops this cell from the list without ending any engine call. Example with cells [A, B]:
     * A.rejectCall() removes A, clears the list and hands B to onActiveCallChanged. With any other
     * count, onCallListChanged is sent instead.
     */
    public final void rejectCall() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (cells.size() == 2) {
            cells.remove(this);
            CallCell onlyLeft = cells.get(0);
            cells.clear();
            listener.onActiveCallChanged(onlyLeft);
        } else {
            cells.remove(this);
            listener.onCallListChanged();
        }
    }

    /**
     * Cancels the timeout first so a pending MSG_TIMEOUT cannot end the call a second time. It
     * then shows the terminating state and asks the engine to end the call with 1000. Finally it
     * removes the cell and reports it as removed before deciding what becomes active.
     */
    public final void hangUp() {
        cancelTimeout();
        setState(12);
        MtcCall.Mtc_CallTerm(callId, 1000, null);

        cells.remove(this);
        listener.onCallRemoved(this);
        // Example: hanging up one of three cells leaves two, so the allFailed loop decides. If
        // both remaining cells have INVALIDID, the list is cleared and null is reported; otherwise
        // the list change is reported.
        if (cells.size() == 1) {
            CallCell onlyLeft = cells.get(0);
            cells.clear();
            listener.onActiveCallChanged(onlyLeft);
        } else {
            boolean allFailed = true;
            for (CallCell c : cells) {
                if (c.callId != MtcConstants.INVALIDID) {
                    allFailed = false;
                    break;
                }
            }
            if (allFailed) {
                cells.clear();
                listener.onActiveCallChanged(null);
            } else {
                listener.onCallListChanged();
            }
        }
    }

    /**
     * Only startCall, dialCall and receiveCall build cells. callId is assigned before setState, so
     * a starting state of 0 resets it to INVALIDID. The listener must be non-null, because the
     * constructor calls onCallListChanged on it after adding the cell.
     */
    private CallCell(int callId, Person callData, int state, long connectedTime, boolean paused, boolean interrupted, int networkLevel,
                     CallCellListener callCellListener, int direction) {
        ActionBarUtils.log(callData.uid, "CallCell");

        this.callId = callId;
        this.callData = Person.copyOf(callData);
        this.connectedTime = connectedTime;
        setState(state);

        this.listener = callCellListener;
        this.paused = paused;
        this.interrupted = interrupted;
        this.networkLevel = networkLevel;
        this.direction = direction;
        cells.add(this);
        listener.onCallListChanged();
    }

    /**
     * Each cell has its own handler, so removeMessages in cancelTimeout affects only this cell's
     * timeout.
     */
    private final Handler handler = new CallTimeoutHandler(this);

    /**
     * Static class holding a weak reference, so a pending 30-second message does not keep a
     * finished cell reachable.
     */
    private static final class CallTimeoutHandler extends Handler {
        final WeakReference<CallCell> cellRef;

        CallTimeoutHandler(CallCell aCallCell) {
            super();
            this.cellRef = new WeakReference<>(aCallCell);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            CallCell cell = cellRef.get();
            if (cell != null) {
                switch (msg.what) {
                    case MSG_TIMEOUT:
                        // Acts only while an engine call exists. It ends the call with 1000, then
                        // runs the same path as an engine-reported error of 1000, whose
                        // cancelTimeout also clears timeoutPending.
                        if (cell.callId != MtcConstants.INVALIDID) {
                            // terminate
                            MtcCall.Mtc_CallTerm(cell.callId, 1000, null);

                            // timeout
                            cell.handleTermination(1000, null);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Plays the ringback tone in the active CallActivity. updateUi calls it when a no-network,
     * interrupted or paused message first appears.
     */
    private static void refreshActivity() {
        CallActivity activity = (CallActivity) CallDelegate.getActiveCallListener();
        if (activity != null) {
            activity.playRingbackTone();
        }
    }

    /**
     * Plays the error tone in the active CallActivity. handleTermination calls it for failure
     * outcomes.
     */
    private static void updateActivity() {
        CallActivity activity = (CallActivity) CallDelegate.getActiveCallListener();
        if (activity != null) {
            activity.playErrorTone();
        }
    }

    private static final int MSG_TIMEOUT = 100;

    /**
     * True only when a cell matches the number and is neither idle (0) nor terminating (12).
     */
    public static boolean isActive(String number) {
        CallCell findByNumber = CallCell.findByNumber(number);
        return findByNumber != null && findByNumber.state != 0 && findByNumber.state != 12;
    }

    /**
     * Returns the cell with the highest getPriority value. On a tie the earlier cell in the list
     * wins. Returns null for an empty list.
     */
    public static CallCell findLongestCall() {
        // find high priority
        List<CallCell> cells = CallCell.getCalls();
        if (cells == null || cells.isEmpty()) {
            return null;
        }
        CallCell findOut = cells.get(0);
        for (int i = 1; i < cells.size(); i++) {
            CallCell callCell = cells.get(i);
            if (callCell.getPriority() > findOut.getPriority()) {
                findOut = callCell;
            }
        }
        return findOut;
    }

    /**
     * Ranks states 7 > 5 > 6 > 3/4 > 1, and gives every other state 0. Example: cells in states 3
     * and 5 give 2 and 4, so the state-5 cell is chosen.
     */
    private int getPriority() {
        switch (state) {
            case 1:
                return 1;
            case 6:
                return 3;
            case 3:
            case 4:
                return 2;
            case 5:
                return 4;
            case 7:
                return 5;
        }
        return 0;
    }

    public static void startCall(int callId, Person person, int state,
                                 long connectedTime, boolean paused, boolean interrupted,
                                 int networkLevel, CallCellListener listener, int direction) {
        new CallCell(callId, person, state, connectedTime, paused, interrupted, networkLevel, listener, direction);
    }

    /**
     * A cell already matching the uri is reused in state 3 and keeps its id and direction.
     * Otherwise a new outgoing cell (direction 2) starts without an engine id, which bindCallId
     * supplies later.
     */
    public static void dialCall(Person data, CallCellListener listener) {
        CallCell existsCall = CallCell.findByNumber(data.uri);
        if (existsCall != null) {
            existsCall.setState(3);
        } else {
            new CallCell(MtcConstants.INVALIDID, data, 3, 0, false, false, 0, listener, 2);
        }
    }

    /**
     * A matching cell is reused: it takes the engine id, becomes incoming and enters answering
     * state 2.
     */
    public static void receiveCall(int callId, Person data, CallCellListener listener) {
        CallCell existsCall = CallCell.findByNumber(data.uri);
        if (existsCall != null) {
            existsCall.callId = callId;
            existsCall.direction = 1;
            existsCall.setState(2);
        } else {
            new CallCell(callId, data, 2, 0, false, false, 0,
                    listener, 1);
        }
    }

    public static void bindCallId(String callUri, int callId) {
        CallCell cell = CallCell.findByNumber(callUri);
        if (cell != null) {
            cell.callId = callId;
        }
    }

    /**
     * Moves the cell to state 4 and marks it outgoing. The busy tone plays when no cell is in
     * state 6 or 7, which includes this cell, now in state 4.
     */
    public static void joinConference(int callId) {
        CallCell cell = CallCell.findById(callId);
        if (cell != null) {
            new EventBuilder().put("call_video_type", "conference");
            Analytics.refresh();
            UmengAnalytics.onEvent(JApplication.instance, "call_outgoing", "conference");
            cell.setState(4);
            cell.direction = 2;

            boolean talking = isTalking();
            if (!talking) {
                CallActivity activity = (CallActivity) CallDelegate.getActiveCallListener();
                if (activity != null) {
                    activity.playBusyTone();
                }
            }

            ProximityLock.acquire();
        }
    }

    /**
     * Alert types 2001 and 2002 are logged as ring events. Only a cell in state 4 moves to 5 and
     * returns early. A cell in any other state logs both the ring event and the generic alerted
     * event.
     */
    public static void notifyAlerted(int callId, int alertType) {
        CallCell cell = CallCell.findById(callId);
        if (cell != null) {
            if (alertType == 2001 || alertType == 2002) {
                // ringing
                new EventBuilder().put("call_alert_type", String.valueOf(alertType));
                Analytics.refresh();
                UmengAnalytics.onEvent(JApplication.instance, "call_alerted_ring", String.valueOf(alertType));
                if (cell.state == 4) {
                    cell.setState(5);
                    return;
                }
            }
            new EventBuilder().put("call_alert_type", String.valueOf(alertType));
            Analytics.refresh();
            UmengAnalytics.onEvent(JApplication.instance, "call_alerted", String.valueOf(alertType));
        }
    }

    public static void startConnecting(int callId) {
        CallCell cell = CallCell.findById(callId);
        if (cell != null) {
            cell.markConnecting();
        }
    }

    /**
     * Cancels the timeout and, for a cell still below state 6, runs markConnecting so
     * connectingSince is set. It then connects the cell. Example: connectingSince 10,000 ms and
     * now 12,500 ms gives time 2500, so the event records "2" seconds and the count records 2500.
     */
    public static void onConnected(int callId) {
        CallCell cell = CallCell.findById(callId);
        if (cell != null) {
            cell.cancelTimeout();
            if (cell.state < 6) {
                cell.markConnecting();
            }

            // enable new call audio
            List<CallCell> calls = CallCell.getCalls();
            for (CallCell c : calls) {
                MtcCall.Mtc_CallSetMixVoice(c.callId, true);
            }
            cell.interrupted = false;

            cell.paused = false;
            cell.networkLevel = 0;

            if (cell.state == 6) {
                int time = (int) (SystemClock.elapsedRealtime() - cell.connectingSince);
                new EventBuilder().put("call_video_type", "conference").put("call_direction", cell.directionName())
                        .put("call_connecting_duration", String.valueOf(time / 1000));
                Analytics.refresh();
                UmengAnalytics.onEvent(JApplication.instance, "call_talking", "conference");
                UmengAnalytics.onEventCount(JApplication.instance, "call_connecting_duration", time);

                // start timer
                cell.connectedTime = SystemClock.elapsedRealtime();
                if (cell.timer != null) {
                    cell.timer.setBase(cell.connectedTime);
                    cell.timer.start();
                }

                cell.setState(7);
                // Once connected, direction is reset, so later events see "none".
                cell.direction = 0;
            }

            cell.updateUi();
        }
    }

    private String directionName() {
        return direction == 1 ? "incoming" : direction == 2 ? "outgoing" : "none";
    }

    /**
     * elapsedRealtime recorded by markConnecting; onConnected subtracts it to get the connecting
     * duration.
     */
    private long connectingSince;

    /**
     * Hides video, stamps the connecting time, enters state 6, logs the event and acquires the
     * proximity lock.
     */
    private void markConnecting() {
        CallActivity activity = (CallActivity) CallDelegate.getActiveCallListener();
        if (activity != null) {
            activity.hideVideo();
        }
        connectingSince = SystemClock.elapsedRealtime();
        setState(6);

        new EventBuilder().put("call_video_type", "conference").put("call_direction", directionName());
        Analytics.refresh();
        UmengAnalytics.onEvent(JApplication.instance, "call_connecting", "conference");

        ProximityLock.acquire();
    }

    public static void terminateCall(int callId, int lastError, String lastReason) {
        CallCell cell = CallCell.findById(callId);
        if (cell != null) {
            cell.handleTermination(lastError, lastReason);
        }
    }

    /**
     * Unlike hangUp, this does not remove the cell from the list. The list is cleared only when no
     * other cell still counts as live, meaning it has an engine id or a state from 1 to 11. The
     * status text then depends on the network, the prior state and the error code.
     */
    private void handleTermination(int lastError, String lastReason) {
        cancelTimeout();
        new EventBuilder().put("state_code", String.valueOf(lastError));
        Analytics.refresh();
        UmengAnalytics.onEvent(JApplication.instance, "call_termed", String.valueOf(lastError));
        listener.onCallRemoved(this);

        boolean allFailed = true;
        for (CallCell call : CallCell.getCalls()) {
            if (call == this) {
                continue;
            }
            if (call.callId != MtcConstants.INVALIDID) {
                allFailed = false;
                break;
            }
            if (call.state > 0 && call.state < 12) {
                allFailed = false;
                break;
            }
        }
        if (allFailed) {
            cells.clear();
            listener.onActiveCallChanged(null);
        }

        // Captured before setState(0), which overwrites state, so the branches below see the state
        // the call ended from.
        int oldState = state;
        MtcCall.Mtc_CallSetMixVoice(callId, false);
        setState(0);
        String statusText = "";
        // A network type of -2, the same value updateUi treats as no network, wins over any error
        // code.
        if (LoginManager.getNetworkType() == -2) {
            statusText = JApplication.instance.getString(R.string.Please_check_the_network_connection);
            updateActivity();
        } else if (oldState == 10) {
            statusText = JApplication.instance.getString(R.string.Call_disconnected);
            updateActivity();
        } else {
            // A negative error other than -10 is treated as 1000.
            int lastErrorCopy = lastError >= 0 || lastError == -10 ? lastError : 1000;
            switch (lastErrorCopy) {
                case -10:
                    // ignore
                    return;
                case 1000:
                case 1107:
                    if (oldState == 12) {
                        statusText = JApplication.instance.getString(R.string.Call_ending);
                    } else if (oldState == 1) {
                        // Null becomes "" in setStatusText, so an ended call from state 1 shows no
                        // message and plays no tone.
                        statusText = null;
                    } else {
                        statusText = JApplication.instance.getString(R.string.Call_ended);
                        updateActivity();
                    }
                    break;
                // From state 13 the code shows nothing. From any other state it falls through to
                // the busy text.
                case 1002:
                    if (oldState == 13) {
                        statusText = null;
                        break;
                    }
                    // fall through
                case 1001:
                    // busy: show the peer's reason if given
                    statusText = TextUtils.isEmpty(lastReason) ? JApplication.instance.getString(R.string.Busy) : lastReason;
                    break;
                // States 3 to 5 show "No answer" with no tone. Any other state shows "Temporarily
                // unavailable" and plays the error tone.
                case 1100:
                    if (oldState >= 3 && oldState < 6) {
                        statusText = JApplication.instance.getString(R.string.No_answer);
                    } else {
                        statusText = JApplication.instance.getString(R.string.Temporarily_unavailable);
                        updateActivity();
                    }
                    break;
                case 1101:
                    statusText = JApplication.instance.getString(R.string.Offline);
                    break;
                case 1102:
                    statusText = JApplication.instance.getString(R.string.app_label_hasnot_been_installed, LoginManager.getAppLabel());
                    updateActivity();
                    break;
                case 1210:
                    if (oldState >= 3 && oldState < 6) {
                        statusText = JApplication.instance.getString(R.string.No_internet_connection);
                    } else {
                        statusText = JApplication.instance.getString(R.string.Temporarily_unavailable);
                    }
                    updateActivity();
                    break;
                default:
                    // unknown error
                    if (oldState < 3 || oldState >= 6) {
                        updateActivity();
                    }
                    statusText = JApplication.instance.getString(R.string.Temporarily_unavailable);
                    break;
            }
        }
        setStatusText(statusText, false);
    }

    /**
     * A matching cell takes the id sid and is hung up through the normal path. With no match, the
     * engine call is ended directly with 1002.
     */
    public static void rebindCall(int sid, String number) {
        CallCell call = CallCell.findByNumber(number);
        if (call != null) {
            call.callId = sid;
            call.hangUp();
        } else {
            MtcCall.Mtc_CallTerm(sid, 1002, null);
        }
    }

    /**
     * Sets the global mic mute and the per-call mute for every cell.
     */
    public static void setMicMuted(boolean muted) {
        MtcMedia.Mtc_MediaSetMicMute(muted);

        for (Object c : CallCell.getCalls().toArray()) {
            CallCell cell = (CallCell) c;
            MtcCall.Mtc_CallSetMicMute(cell.callId, muted);
        }
    }

    /**
     * Stores the quality and refreshes the UI, then cancels the timeout when quality is above -3.
     * Example: -3 may arm the timeout in updateUi, while -2 only shows the checking text and
     * cancels any pending timeout.
     */
    public static void setNetworkLevel(int callId, int mediaQuality) {
        CallCell cell = CallCell.findById(callId);
        if (cell != null) {
            cell.networkLevel = mediaQuality;
            cell.updateUi();

            if (mediaQuality > -3) {
                cell.cancelTimeout();
            }
        }
    }

    /**
     * Events are matched by exact string. Resume clears both flags and the network level, and
     * refreshes the UI, only when one of the flags was set.
     */
    public static void onStateEvent(int callId, String event) {
        CallCell cell = CallCell.findById(callId);
        if (cell != null) {
            if (TextUtils.equals(event, "Call Pause")) {
                cell.paused = true;
                cell.updateUi();
            } else if (TextUtils.equals(event, "Call Interrupt")) {
                cell.interrupted = true;
                cell.updateUi();
            } else if (TextUtils.equals(event, "Call Resume")) {
                if (cell.paused || cell.interrupted) {
                    cell.paused = false;
                    cell.interrupted = false;
                    cell.networkLevel = 0;
                    cell.updateUi();
                }
            }
        }
    }

    public static void refreshConnectedCalls() {
        // Skips cells below state 7, so every connected cell in the list is refreshed.
        for (CallCell c : CallCell.getCalls()) {
            if (c.state >= 7) {
                c.updateUi();
            }
        }
    }

    /**
     * Below state 7 the subtitle is cleared. Otherwise the first matching case wins: no network
     * (-2, arms the timeout), interrupted, paused, then network level. Tones play only when
     * updateDisplayText reports a change, so repeated refreshes do not replay them.
     */
    public final void updateUi() {
        if (state < 7) {
            updateDisplayText(null);
            return;
        }

        int quality = LoginManager.getNetworkType();
        if (quality == -2) {
            if (updateDisplayText(JApplication.instance.getString(R.string.Please_check_the_network_connection))) {
                refreshActivity();
            }
            scheduleTimeout();
            return;
        }

        if (interrupted) {
            // display interrupt
            if (updateDisplayText(JApplication.instance.getString(R.string.Interrupted_by_regular_phone_call_description))) {
                refreshActivity();
            }
            return;
        }

        if (paused) {
            // display paused
            if (updateDisplayText(JApplication.instance.getString(R.string.Call_paused))) {
                refreshActivity();
            }
            return;
        }

        // A level of -3 or lower both arms the timeout and falls through to the checking text
        // below.
        if (networkLevel <= -3) {
            scheduleTimeout();
        }
        if (networkLevel <= -2) {
            updateDisplayText(JApplication.instance.getString(R.string.Checking_best_connection));
        } else {
            updateDisplayText(null);
        }
    }

    public static boolean updateDisplayTextById(int callId, String newText) {
        CallCell call = CallCell.findById(callId);
        return call != null && call.updateDisplayText(newText);
    }

    /**
     * Returns whether the text changed. Callers use this to play a tone only on the first
     * appearance of a message.
     */
    public final boolean updateDisplayText(String newText) {
        if (TextUtils.equals(newText, displayText)) {
            return false;
        }

        displayText = newText;
        if (subtitleView != null) {
            subtitleView.setText(displayText);
        }
        return true;
    }

    /**
     * Set while a MSG_TIMEOUT is queued, so scheduleTimeout queues at most one until cancelTimeout
     * runs.
     */
    private boolean timeoutPending;

    private void scheduleTimeout() {
        if (!timeoutPending) {
            timeoutPending = true;

            Message msg = handler.obtainMessage(MSG_TIMEOUT, this);
            // The message fires after 30,000 ms unless cancelTimeout removes it first.
            handler.sendMessageDelayed(msg, 30000);
        }
    }

    private void cancelTimeout() {
        if (timeoutPending) {
            timeoutPending = false;
            handler.removeMessages(MSG_TIMEOUT);
        }
    }

    /**
     * Loops over an array copy of the list. Each cell is ended with 1000, set idle and shown "Call
     * ended". setState(0) clears each callId, so once no cell in the list keeps an id, the
     * listener gets null and the list is cleared. Example: with cells A and B both holding ids,
     * the check after A fails because of B, and the check after B clears the list.
     */
    public static void endAllCalls() {
        for (Object o : CallCell.getCalls().toArray()) {
            CallCell cell = (CallCell) o;
            if (cell.callId != MtcConstants.INVALIDID) {
                cell.setState(12);
            }
            cell.cancelTimeout();
            MtcCall.Mtc_CallTerm(cell.callId, 1000, null);

            // to idle
            cell.setState(0);
            // ended status
            cell.setStatusText(JApplication.instance.getString(R.string.Call_ended), false);

            boolean allFailed = true;
            for (CallCell c : CallCell.getCalls()) {
                if (c.callId != MtcConstants.INVALIDID) {
                    allFailed = false;
                    break;
                }
            }
            if (allFailed) {
                cell.listener.onActiveCallChanged(null);
                cells.clear();
            }
        }
    }

    /**
     * Same as endAllCalls.
     */
    public static void hangUpAll() {
        CallCell.endAllCalls();
    }
}
