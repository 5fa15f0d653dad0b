/*
 * Shows a send status beside a message: nothing for incoming entries, a spinner while sending
 * (status 100 or 105), a failed icon for status 102, and nothing otherwise. setCallLog and
 * setConversation apply the same rules to their two sources, except that call-log type 6 shows the
 * spinner at once. For other sending entries the spinner appears only once two seconds have passed
 * since the entry's timestamp, through a delayed handler message. Every set call and every detach
 * removes that pending message, so a rebound or detached view does not show a stale spinner. Child
 * views are inflated on first need, and taps on the status icon go to the listener set with
 * setOnStatusClickListener.
 */
package com.zenrimex.cyvabex.im.widget;

import com.cyvabex.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.Conversation;
import com.cyvabex.ui.DebugLog;

public class StatusView extends FrameLayout implements View.OnClickListener {
    /**
     * handleMessage gets the view back by casting its obj argument to StatusView, rather than
     * keeping a field of its own.
     */
    private static final class StatusHandler extends WeakHandler {
        @Override
        public final void handleMessage(Message msg, Object obj) {
            StatusView tool = (StatusView) obj;
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    // Only the delayed spinner reveal is handled. It is sent only from
                    // updateProgress, which runs after ensureInflated, so progressBar is set.
                    tool.progressBar.setVisibility(VISIBLE);
                    break;
                default:
                    break;
            }
        }

        public StatusHandler(StatusView tool) {
            super(tool);
        }
    }

    /**
     * The message code for the delayed spinner reveal, used both to send it and to cancel it.
     */
    private static final int MESSAGE_SHOW_PROGRESS = 9000;

    private Handler handler = new StatusHandler(this);

    private View.OnClickListener statusClickListener;

    private ProgressBar progressBar;
    private ImageView statusIcon;

    /**
     * progressBar and statusIcon stay null until ensureInflated sets this flag, so every path that
     * touches them without inflating checks it first.
     */
    private boolean inflated;

    public StatusView(Context context) {
        super(context);
    }

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StatusView(Context context, AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(MESSAGE_SHOW_PROGRESS);
    }

    public void setCallLog(CallLog callLog) {
        // Cancels a reveal scheduled by an earlier bind, or the spinner of a previous entry could
        // appear on this one.
        handler.removeMessages(MESSAGE_SHOW_PROGRESS);
        // Leave incoming message alone.
        if (callLog.isIncoming()) {
            setVisibility(GONE);
            // The children are hidden only if they exist; an incoming entry never triggers
            // inflation.
            if (inflated) {
                progressBar.setVisibility(GONE);
                statusIcon.setVisibility(GONE);
            }
            return;
        }
        // Sending.
        if (callLog.getStatus()
                == 100
                || callLog.getStatus()
                == 105) {
            ensureInflated();
            setVisibility(VISIBLE);
            // Type 6 skips the two-second delay and shows the spinner immediately.
            if (callLog.getType() == 6) {
                progressBar.setVisibility(VISIBLE);
            } else {
                updateProgress(callLog.getTimestamp());
            }

            statusIcon.setVisibility(INVISIBLE);
            return;
        }
        // Failed.
        if (callLog.getStatus()
                == 102) {
            // Do not show failed status for message id "0_1".
            if (!"0_1".equals(callLog.getMessageId())) {
                ensureInflated();
                setVisibility(VISIBLE);
                progressBar.setVisibility(INVISIBLE);
                statusIcon.setImageResource(R.drawable.ic_im_failed);
                statusIcon.setVisibility(VISIBLE);
                return;
            }
        }
        // Other.
        setVisibility(GONE);
        // A status outside the sending and failed cases, or a failed entry with the excluded id,
        // hides the view and its children if they were inflated.
        if (inflated) {
            progressBar.setVisibility(INVISIBLE);
            statusIcon.setVisibility(INVISIBLE);
        }
    }

    public void setConversation(Conversation conversation) {
        // Same cancellation as in setCallLog, since either setter can rebind this view.
        handler.removeMessages(MESSAGE_SHOW_PROGRESS);
        // Leave incoming message alone.
        if (conversation.isIncoming()) {
            setVisibility(GONE);
            if (inflated) {
                progressBar.setVisibility(GONE);
                statusIcon.setVisibility(GONE);
            }
            return;
        }
        // Sending.
        if (conversation.getStatus()
                == 100
                || conversation.getStatus()
                == 105) {
            ensureInflated();
            setVisibility(VISIBLE);
            // Conversations have no type exemption, so every sending conversation goes through the
            // delay.
            updateProgress(conversation.getTimestamp());
            statusIcon.setVisibility(INVISIBLE);
            return;
        }
        // Failed.
        if (conversation.getStatus()
                == 102) {
            // Do not show failed status for message id "0_1".
            if (!"0_1".equals(conversation.getMessageId())) {
                ensureInflated();
                setVisibility(VISIBLE);
                progressBar.setVisibility(INVISIBLE);
                statusIcon.setImageResource(R.drawable.ic_im_failed);
                statusIcon.setVisibility(VISIBLE);
                return;
            }
        }
        // Other.
        setVisibility(GONE);
        if (inflated) {
            progressBar.setVisibility(INVISIBLE);
            statusIcon.setVisibility(INVISIBLE);
        }
    }



    public void setOnStatusClickListener(OnClickListener statusClickListener) {
        this.statusClickListener = statusClickListener;
    }

    /**
     * Inflates the status layout into this view only once, tints the spinner gray and routes icon
     * taps through onClick.
     */
    private void ensureInflated() {
        if (!inflated) {
            inflate(getContext(), R.layout.layout_status_view, this);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            Drawable progressDrawable = progressBar.getIndeterminateDrawable();
            if (progressDrawable != null) {
                progressDrawable.setColorFilter(Color.parseColor("#bdbdbd"),
                        PorterDuff.Mode.SRC_ATOP);
            }
            statusIcon = (ImageView) findViewById(R.id.image);
            statusIcon.setOnClickListener(this);
            inflated = true;
        }
    }

    private void updateProgress(long timestamp) {
        DebugLog.info("StatusView", "ShowProgressAction delayed: ");
        long now = System.currentTimeMillis();
        // For example, with timestamp 10000 and now 10500, progressDelayed is 12000, so the bar
        // stays invisible and the reveal is posted for 1500 ms later. With now 13000 it shows at
        // once.
        long progressDelayed = timestamp + 2 * 1000;
        if (now >= progressDelayed) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(INVISIBLE);
            long delay = progressDelayed - now;
            handler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, delay);
        }
    }

    // Listener.

    @Override
    public void onClick(View v) {
        // With no listener set, taps on the status icon do nothing.
        if (statusClickListener != null) {
            statusClickListener.onClick(v);
        }
    }


}
