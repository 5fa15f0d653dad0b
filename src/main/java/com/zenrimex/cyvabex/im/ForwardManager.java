/*
 * Forwards one stored message to each of several people by branching on the source message's type.
 * Text and contact messages go to their own senders with the source content. Link (12) and movie
 * (8) messages get a fresh outgoing record per person that carries the same content. Image
 * messages (6) parse the source's JSON content and send through sendImageToUser, whose callback
 * writes the new record and its later sent or failed state through TaskRunner-submitted
 * RealmTasks. Any other type throws on the first target, before anything is sent.
 */
package com.zenrimex.cyvabex.im;

import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.data2.SuggestedContactHelper;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.util.DensityUtil;

import io.realm.Realm;

import java.util.Collection;

import org.json.JSONObject;

public final class ForwardManager {

    /**
     * A null or empty target collection returns before source is touched; otherwise source must be
     * non-null. Each target gets its own send and, where one is built, its own outgoing record, so
     * no record is shared between two people.
     */
    public static void forward(Collection<Person> targets, final CallLog source) {
        if (targets == null || targets.isEmpty()) {
            return;
        }

        for (Person person : targets) {
            switch (source.getType()) {
                case 2:
                    MessageManager.sendTextMessage(person, source.getContent());
                    break;
                case 5:
                    // The contact is parsed from the source content again for every target.
                    SuggestedContactHelper.sendContactMessage(
                            MtcUserManager.contactFromJson(source.getContent()), person);
                    break;
                case 12:
                    // The new outgoing record takes the target's uid, uri and display name with
                    // type 12; the movie branch below differs only in the type and the sender
                    // method.
                    MtcUserManager.sendLinkMessage(
                            CallLog.createOutgoingCall(person.uid, person.uri, person.displayName, 12, source.getContent())
                    );
                    break;
                case 8:
                    MtcUserManager.sendMovieMessage(
                            CallLog.createOutgoingCall(person.uid, person.uri, person.displayName, 8, source.getContent())
                    );
                    break;
                case 6:
                    // This realm goes only to sendImageToUser; the callbacks below write through
                    // each RealmTask's own realm.
                    final Realm realm = RealmManager.getDefaultRealm();
                    // Content starts as null; onPrepared later sets the local path, and the sent
                    // or failed content is written to the stored row.
                    final CallLog forwarded = CallLog.createOutgoingCall(person.uid, person.uri, person.displayName, 6, null);

                    try {
                        // Malformed JSON, or an exception from sendImageToUser, lands in the catch
                        // below, so only this target's image is dropped and the loop moves on.
                        JSONObject json = new JSONObject(source.getContent());
                        String originalUrl = json.optString("originalUrl");
                        String thumbnailLocalPath = json.optString("thumbnailLocalPath");
                        // Stored sizes are read as dp and converted to pixels; a missing key reads
                        // as 0 before conversion.
                        int thumbnailWidth = DensityUtil.dpToPx(json.optInt("thumbnailWidth"));
                        int thumbnailHeight = DensityUtil.dpToPx(json.optInt("thumbnailHeight"));
                        String localPath = json.optString("localPath");
                        long fileExpiryDate = json.optLong("fileExpiryDate");
                        // optLong gives 0 for a missing key, so an absent or non-positive expiry,
                        // such as 0 or -1, is replaced by MtcUserManager.expiryTimestamp().
                        if (fileExpiryDate <= 0) {
                            fileExpiryDate = MtcUserManager.expiryTimestamp();
                        }
                        MtcUserManager.sendImageToUser(realm, forwarded,
                                thumbnailLocalPath, thumbnailWidth, thumbnailHeight, localPath,
                                originalUrl, fileExpiryDate, new MtcUserManager.MediaSendCallback() {
                                    @Override
                                    public void onStart2() {

                                    }

                                    @Override
                                    public void onPrepared(String content) {
                                        // The path is set on the in-memory record before the task
                                        // is submitted, so the task gets a record that already
                                        // carries it; the row is added when absent and then
                                        // updated.
                                        forwarded.setLocalPath(content);
                                        TaskRunner.submit(new RealmTask(forwarded) {
                                            @Override
                                            protected void execute(Object o) {
                                                CallLog record = (CallLog) o;
                                                MessageStorage.addMessageIfAbsent(this.realm, record);
                                                MessageManager.updateMessage(this.realm, record);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSent(final String content) {
                                        TaskRunner.submit(new RealmTask(forwarded) {
                                            @Override
                                            protected void execute(Object o) {
                                                CallLog record = (CallLog) o;
                                                // State 101, the returned content and the
                                                // conversation update are committed together. On any
                                                // Throwable the open transaction is cancelled and
                                                // the error is swallowed, so none of the three is
                                                // kept.
                                                this.realm.beginTransaction();
                                                try {
                                                    CallLog.updateStateAndContent(this.realm, record.getLogId(), 101, content);
                                                    // The conversation is given a copy of the in-memory
                                                    // forwarded record with its state set, not the row
                                                    // that was just updated.
                                                    CallLog newest = forwarded.copy();
                                                    newest.setState(101);
                                                    ConversationManager3.onMessageSaved(this.realm, newest);
                                                    this.realm.commitTransaction();
                                                } catch (Throwable ignored) {
                                                    if (this.realm.isInTransaction()) {
                                                        this.realm.cancelTransaction();
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(final String content) {
                                        TaskRunner.submit(new RealmTask(forwarded) {
                                            @Override
                                            protected void execute(Object o) {
                                                CallLog record = (CallLog) o;
                                                // Mirrors onSent with state 102 and the failure
                                                // content, in the same all-or-nothing transaction.
                                                this.realm.beginTransaction();
                                                try {
                                                    CallLog.updateStateAndContent(this.realm, record.getLogId(), 102, content);
                                                    CallLog newest = forwarded.copy();
                                                    newest.setState(102);
                                                    ConversationManager3.onMessageSaved(this.realm, newest);
                                                    this.realm.commitTransaction();
                                                } catch (Throwable ignored) {
                                                    if (this.realm.isInTransaction()) {
                                                        this.realm.cancelTransaction();
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                });
                    } catch (Exception e) {
                        // The exception is only printed, and the loop continues with the next
                        // target.
                        e.printStackTrace();
                    }

                    break;

                default:
                    throw new IllegalArgumentException("CallLog not forwardable, forget to add type in ForwardManager.forward ?");
            }
        }
    }
}
