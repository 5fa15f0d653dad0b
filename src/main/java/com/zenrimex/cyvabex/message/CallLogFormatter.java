/*
 * Turns stored call logs into display text: a status or duration, a last-message preview and a
 * call time. All text comes from string resources reached through JApplication.instance.
 * describeLastMessage falls back to describeCallStatus for types it doesn't handle, and
 * describeCallStatus uses formatDuration for finished calls.
 */
package com.zenrimex.cyvabex.message;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.cyvabex.R;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.bean.ImSystemInfo;
import com.zenrimex.cyvabex.bean.InfoHelpers;
import com.zenrimex.cyvabex.bean.MeetingInfo;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.util.NullChecks;

/**
 * CallLog Formatter
 */
public final class CallLogFormatter {
    public static int firstFlag;
    public static int secondFlag;

    public static String describeCallStatus(CallLog log) {
        // State 0 is what addNewCall stores for a fresh log, so a call not yet answered or ended
        // shows no status and needs no resource lookup.
        if (log.getState() == 0) {
            return "";
        }
        Resources r = JApplication.instance.getResources();
        String result;
        int state = log.getState();
        if (state == 3) {
            result = r.getString(R.string.Missed);
        } else if (state == 2) {
            // Reason here is the value CallLogManager2.updateCallState mapped from the call event.
            // For example, event 1100 gives reason 3, shown as No_answer, while events 1203 or
            // 1406 give 6, which falls to the default and shows Canceled.
            switch (log.getReason()) {
                case 1:
                case 2:
                    result = r.getString(R.string.Busy);
                    break;
                case 3:
                    result = r.getString(R.string.No_answer);
                    break;
                case 4:
                    result =
                            String.format(
                                    r.getString(R.string.app_label_hasnot_been_installed),
                                    LoginManager.getAppLabel());
                    break;
                case 5:
                    result = r.getString(R.string.Offline);
                    break;
                default:
                    result = r.getString(R.string.Canceled);
            }
        } else if (state == 4) {
            result = r.getString(R.string.Talking);
        } else if (state == 200) {
            // CrashRecoveryTask writes 200 for a call that was still talking, so such a row shows
            // empty text instead of a duration.
            result = "";
        } else {
            // Any other state, such as 1 after a talk ended, shows the talk length. Times are in
            // milliseconds, so a start of 10000 and an end of 135000 give 125 seconds.
            long duration = (log.getEndTime() - log.getStartTime()) / 1000;
            result = formatDuration(duration);
        }
        return result;
    }

    public static String describeLastMessage(CallLog log) {
        if (log == null) {
            return "";
        }

        String content = "";
        // Type 2 shows the content as it is. Type 5 formats it as a display name, and types 6, 8
        // and 15 show a bracketed media label.
        if (log.getMessageType() == 2) {
            content = log.getContent();
        } else if (log.getMessageType() == 5) {
            content = MtcUserManager.formatDisplayName(log.getContent());
        } else if (log.getMessageType() == 6) {
            content = "[" + JApplication.instance.getString(R.string.image) + "]";
        } else if (log.getMessageType() == 8) {
            content = "[" + JApplication.instance.getString(R.string.video) + "]";
        } else if (log.getMessageType() == 15) {
            content = "[" + JApplication.instance.getString(R.string.voice) + "]";
        } else if (log.getMessageType() == 4) {
            // For types 4 and 12 the content holds JSON, which is parsed into a bean whose text or
            // title is shown.
            MeetingInfo meeting = InfoHelpers.fromJson(log.getContent(), MeetingInfo.class);
            content = NullChecks.requireNonNull(meeting).getText();
        }  else if (log.getMessageType() == 7) {
            content = JApplication.instance.getString(R.string.Friend_request);
        } else if (log.getMessageType() == 12) {
            ImSystemInfo.MtcImParametersKeyBean bean = InfoHelpers.fromJson(log.getContent(), ImSystemInfo.MtcImParametersKeyBean.class);
            content = NullChecks.requireNonNull(bean).getTitle();
        } else {
            content = describeCallStatus(log);
        }

        return content;
    }

    /**
     * Builds a minutes part and a seconds part, each from a singular or plural resource. For 125
     * seconds it fills mins_format with "2" and secs_format with "5" and joins them with no
     * separator; 60 yields only the minute part.
     */
    public static String formatDuration(long seconds) {
        String firstName = "";
        String secondName = "";
        Context context = JApplication.instance;
        // Zero needs its own branch because the general path would leave both parts empty.
        if (seconds == 0) {
            int seconds1 = R.string.sec_format;
            secondName = String.format(context.getString(seconds1), String.valueOf(seconds));

        } else {
            long minute = seconds / 60;
            if (minute > 0) {
                int first;
                if (minute == 1) {
                    first = R.string.min_format;
                } else {
                    first = R.string.mins_format;
                }
                firstName = String.format(context.getString(first), String.valueOf(minute));
            }

            if (seconds % 60 != 0) {
                long sec = seconds % 60;
                int second;
                if (sec == 1) {
                    second = R.string.sec_format;
                } else {
                    second = R.string.secs_format;
                }
                secondName = String.format(context.getString(second), String.valueOf(sec));
            }
        }

        return firstName + secondName;
    }

    /**
     * Picks DateUtils flags by where when falls relative to today's midnight. A future time shows
     * a date and today shows a time. Yesterday shows relative text, the previous six days a
     * weekday and anything older a date; fullFormat adds the time of day.
     */
    public static String formatCallTime(Context context, long when, boolean fullFormat) {
        long now = System.currentTimeMillis();

        long duration = when - now;
        int resId = 0;
        if (duration > 0) {
            resId = DateUtils.FORMAT_SHOW_DATE;
        } else {
            Time calendarNow = new Time();
            calendarNow.set(now);

            // Adds the time elapsed since local midnight to the negative offset, giving when
            // measured from today's midnight. At 10:00, a call 3 hours ago gives +7 hours (today)
            // and one 14 hours ago gives -4 hours (yesterday).
            long difToDayStart = calendarNow.hour * DateUtils.HOUR_IN_MILLIS + calendarNow.minute
                    * DateUtils.MINUTE_IN_MILLIS + calendarNow.second * DateUtils.SECOND_IN_MILLIS + duration;
            if (difToDayStart >= 0) {
                resId = DateUtils.FORMAT_SHOW_TIME;
            } else if (difToDayStart >= -DateUtils.DAY_IN_MILLIS) {
                if (fullFormat) {
                    return (String) DateUtils.getRelativeDateTimeString(context, when,
                            DateUtils.DAY_IN_MILLIS, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME);
                } else {
                    return (String) DateUtils.getRelativeTimeSpanString(when, System.currentTimeMillis(),
                            DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE);
                }
            } else if (difToDayStart >= -(6 * DateUtils.DAY_IN_MILLIS)) {
                if (fullFormat)
                    resId = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY;
                else
                    resId = DateUtils.FORMAT_SHOW_WEEKDAY;
            } else {
                if (fullFormat)
                    resId = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
                else
                    resId = DateUtils.FORMAT_SHOW_DATE;
            }
        }

        return DateUtils.formatDateTime(context, when, resId);
    }
}
