package com.zenrimex.cyvabex.call2;

import com.cyvabex.R;

import android.content.Context;
import android.content.DialogInterface;
import android.media.ToneGenerator;
import android.support.v7.app.AlertDialog;

import com.zenrimex.cyvabex.CallActivity;
import com.zenrimex.cyvabex.JApplication;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.zmf.ZmfAudio;
import com.cyvabex.ui.CallDelegate;

import java.util.ArrayList;
import java.util.List;

public final class IncomingCallDialog {
    private Context context;
    private AlertDialog dialog;
    private final Person callRequest;
    private int callId;
    private ToneGenerator toneGenerator;
    private static List<IncomingCallDialog> pendingDialogs = null;

    private IncomingCallDialog(Context context, int callId, Person person) {
        this.context = context;
        this.callId = callId;
        this.callRequest = Person.copyOf(person);
        CallInfo callInfo = CallInfo.getOrCreate(this.callId);
        boolean isVideoCall = callInfo.isDialing();
        String message = JApplication.instance.getString(isVideoCall ? R.string.Video_call_from : R.string.Voice_call_from) + " " + this.callRequest.displayName;
        CallActivity activity = (CallActivity) CallDelegate.getActiveCallListener();
        AlertDialog alert = null;
        if (activity != null) {
            boolean canAddToCall;
            if (!CallCell.hasCalls() && (activity.callState2 == 1 || activity.isVideoEnabled())) {
                canAddToCall = false;
            } else {
                canAddToCall = true;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(message);
            callInfo = CallInfo.getOrCreate(this.callId);
            final boolean dialing = callInfo.isDialing();
            if (canAddToCall && !dialing) {
                builder.setItems(new String[]{this.context.getString(R.string.Add_to_call), this.context.getString(R.string.End_and_answer), this.context.getString(R.string.Decline), this.context.getString(R.string.Ignore)}, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        IncomingCallDialog.this.dialog = null;
                        CallActivity activity = (CallActivity) CallDelegate.getActiveCallListener();
                        switch (which) {
                            case 0:
                                if (activity != null) {
                                    activity.answerConferenceCall(IncomingCallDialog.this.callId, IncomingCallDialog.this.callRequest);
                                    break;
                                }
                                break;
                            case 1:
                                if (activity != null) {
                                    if (CallDelegate.isInCall()) {
                                        activity.hangup();
                                        return;
                                    }
                                    activity.attachCall(IncomingCallDialog.this.callId, false);
                                    break;
                                }
                                break;
                            case 2:
                                if (activity != null) {
                                    activity.setStatusText(IncomingCallDialog.this.callId, IncomingCallDialog.this.callRequest.uri);
                                    break;
                                }
                                break;
                        }
                        IncomingCallDialog.dismissCall(IncomingCallDialog.this.callId);
                    }
                });
            } else {
                builder.setItems(new String[]{this.context.getString(R.string.End_and_answer), this.context.getString(R.string.Decline), this.context.getString(R.string.Ignore)}, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        IncomingCallDialog.this.dialog = null;
                        IncomingCallDialog.dismissCall(IncomingCallDialog.this.callId);
                        CallActivity activity = (CallActivity) CallDelegate.getActiveCallListener();
                        switch (which) {
                            case 0:
                                if (activity != null) {
                                    if (CallDelegate.isInCall()) {
                                        activity.hangup();
                                        return;
                                    }
                                    activity.attachCall(IncomingCallDialog.this.callId, dialing);
                                    return;
                                }
                                return;
                            case 1:
                                if (activity != null) {
                                    activity.setStatusText(IncomingCallDialog.this.callId, null);
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    }
                });
            }
            builder.setCancelable(false);
            alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
        }
        this.dialog = alert;
        if (this.dialog != null) {
            this.dialog.show();
            if (this.toneGenerator == null) {
                try {
                    this.toneGenerator = new ToneGenerator(ZmfAudio.outputGetStreamType("STREAM_VOICE_CALL"), 80);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (this.toneGenerator != null) {
                this.toneGenerator.startTone(22);
            }
        }
    }

    public static void dismissFirst() {
        IncomingCallDialog dialog = pendingDialogs.get(0);
        dialog.dismiss();
        pendingDialogs.remove(dialog);
        CallActivity activity = (CallActivity) CallDelegate.getActiveCallListener();
        if (activity != null) {
            activity.onCallIncoming(dialog.callId);
        }
    }

    public static boolean hasPendingCalls() {
        return pendingDialogs != null && pendingDialogs.size() > 0;
    }

    public static void showIncomingCall(Context context, int callId, Person request) {
        IncomingCallDialog dialog = new IncomingCallDialog(context, callId, request);
        if (pendingDialogs == null) {
            pendingDialogs = new ArrayList();
        }
        pendingDialogs.add(dialog);
    }

    public static void dismissCall(int callId) {
        if (pendingDialogs != null) {
            for (IncomingCallDialog dialog : pendingDialogs) {
                if (dialog.callId == callId) {
                    dialog.dismiss();
                    pendingDialogs.remove(dialog);
                    break;
                }
            }
            if (pendingDialogs.size() == 0) {
                pendingDialogs = null;
            }
        }
    }

    public static void dismissAll() {
        if (pendingDialogs != null) {
            for (IncomingCallDialog dialog : pendingDialogs) {
                dialog.dismiss();
            }
            pendingDialogs.clear();
            pendingDialogs = null;
        }
    }

    public static void terminateAll() {
        if (pendingDialogs != null) {
            for (IncomingCallDialog dialog : pendingDialogs) {
                MtcCall.Mtc_CallTerm(dialog.callId, 1002, "");
                dialog.dismiss();
            }
            pendingDialogs.clear();
            pendingDialogs = null;
        }
    }

    private void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        if (this.toneGenerator != null) {
            this.toneGenerator.stopTone();
            this.toneGenerator.release();
            this.toneGenerator = null;
        }
    }
}
