/*
 * Keeps a list of video items in step with the conference and reports each change to subclasses by
 * list position. start registers an SDK listener and, if the session is already up, loads data and
 * calls onConnected. Listener events then add, enable, pin, update and remove items through the
 * handlers here. The flags bits choose what is tracked, and additions to and removals from the
 * list are gated on bit 2. refreshList merges three sources: joined users (enabled), candidates
 * (disabled) and muted ConfSession participants (removed). stop must be called to unregister the
 * listener, and getItems hands out the same list the presenter mutates.
 */
package com.zenrimex.conf.jccomponent.base.meeting;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.zenrimex.conf.ConferenceChecker;
import com.zenrimex.conf.ConfSession;
import com.zenrimex.conf.jccomponent.ListenerDispatcher;
import com.zenrimex.conf.jccomponent.ComponentHub;
import com.zenrimex.conf.jccomponent.model.VideoItem;
import com.zenrimex.conf.jccomponent.multicall.MultiCallPresenter;
import com.zenrimex.conf.jccomponent.util.Preconditions;
import com.zenrimex.conf.model.Participant;
import com.zenrimex.conf.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ParticipantPresenter<T extends VideoItem> implements
        MeetingContract.LifecycleCallback {

    /**
     * The view given to the constructor; here it is used only to close it when the call ends with
     * reason 0.
     */
    MeetingContract.MeetingView view;
    /**
     * Ordered list whose indices are the positions passed to onItemInserted, onItemRemoved and
     * onItemChanged; on removal the index is read first, so the reported position is the one the
     * item held before it left.
     */
    protected List<T> items;
    /**
     * Set from the summary's ownerUri in loadData and when sharing starts, and cleared when
     * sharing stops.
     */
    protected String sharerId;
    /**
     * One listener instance, so stop removes the same object that start added.
     */
    private SdkEventListener callback;
    /**
     * Set to true in the constructor and never changed here; when false, selectParticipant refuses
     * every pin change.
     */
    private boolean selectable;
    private final String tag = getClass().getSimpleName();

    // Bit 1: track the local user; bit 2: track the participant list.
    int flags = 1;

    /**
     * Candidate ids from the previous updateParticipants call, diffed against the next list; it
     * starts empty, so on the first call every id counts as new.
     */
    private List<String> previousIds = new ArrayList<>();

    /**
     * Confirm handler that leaves the meeting when its dialog button is pressed.
     */
    protected DialogInterface.OnClickListener onConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            leaveMeeting();
        }
    };

    ParticipantPresenter(MeetingContract.MeetingView view, int flags) {
        this.view = Preconditions.requireNonNull(view);
        this.flags = flags;
        this.items = new ArrayList<>();
        this.selectable = true;
        callback = new SdkEventListener();
    }


    @Override
    public void start() {
        logEvent("start");
        ComponentHub.SingletonHolder.getInstance().listeners.addListener(callback);
        // When the manager already reports state 2, data is loaded now; onJoined also calls
        // loadData when that event arrives.
        if (ComponentHub.SingletonHolder.getInstance().confManager.getState() == 2) {
            loadData();
        }
        // A summary state of 4 fires onConnected at once, the same hook that onJoined calls after
        // loading.
        if (ComponentHub.SingletonHolder.getInstance().confManager.getSummary().state == 4) {
            onConnected();
        }
    }

    @Override
    public void stop() {
        // Removes the callback instance that start registered.
        ComponentHub.SingletonHolder.getInstance().listeners.listeners.remove(callback);
    }

    /**
     * Builds an item for a user id; callers add the result to items themselves.
     */
    protected abstract T createItem(String item);

    protected abstract void refreshView();

    protected abstract void onItemInserted(int position);

    /**
     * Called before the item leaves the list, even when no item exists for the id.
     */
    protected abstract void onItemRemoving(String item);

    protected abstract void onDataSetChanged();

    protected abstract void onItemRemoved(int position);

    protected abstract void onItemAdded(String item);

    protected abstract void onItemChanged(int position);

    /**
     * Checked before each addition; a true result ends the merge loops in refreshList early.
     */
    protected abstract boolean isListFull();

    protected abstract void onConnected();

    protected abstract void onCallError(int errorCode);

    protected abstract void onLeft(int reason);

    /**
     * Short-circuits: join runs only when state is 0 and the room id is
     * non-empty. True means that request returned 0.
     */
    public boolean canJoin(String roomId, String password, String userUri) {
        return ComponentHub.SingletonHolder.getInstance().confManager.getSummary().state == 0 &&
                !TextUtils.isEmpty(Preconditions.requireNonNull(roomId)) &&
                (ComponentHub.SingletonHolder.getInstance().confManager.join(roomId, password, userUri) == 0);
    }

    public void leaveMeeting() {
        ComponentHub.SingletonHolder.getInstance().confManager.leave();
    }

    /**
     * Flips the local participant's video-active flag; getUserInfo must return non-null for the
     * self id.
     */
    public void toggleVideo() {
        Participant item = ComponentHub.SingletonHolder.getInstance().confManager.getUserInfo(ComponentHub.SingletonHolder.getInstance().confManager.getOwnUserId());
        boolean videoActive = item.isVideoActive();
        ComponentHub.SingletonHolder.getInstance().confManager.setVideoEnabled(!videoActive);
    }

    public void reset() {
        ComponentHub.SingletonHolder.getInstance().confManager.reset();
    }

    /**
     * Pins the item with the given id and unpins every other pinned item, reporting each change.
     * Example: items [self pinned, A], select A: self is unpinned with onItemChanged(0), A is
     * pinned with onItemChanged(1), and the method returns true. If no item matches, pinned items
     * are still cleared.
     */
    public boolean selectParticipant(String userId) {
        if (!selectable) {
            return false;
        }

        for (T item : items) {
            if (TextUtils.equals(userId, item.getUserId())) {
                // An already pinned target returns false at once, so pinned items later in the
                // list are not cleared.
                if (item.isPinned()) {
                    return false;
                }
                item.setPinned(true);
                int index = items.indexOf(item);
                if (index >= 0) {
                    onItemChanged(index);
                }
            } else if (item.isPinned()) {
                item.setPinned(false);
                int index = items.indexOf(item);
                if (index >= 0) {
                    onItemChanged(index);
                }
            }
        }

        return true;
    }

    public List<T> getItems() {
        return this.items;
    }

    /**
     * Example: items [self], users [A], candidates [B], list not full: A is created and reported
     * through onParticipantJoined and onItemAdded, B is added disabled, then refreshView runs;
     * with only one user the tone is not stopped.
     */
    private void refreshList() {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        List<Participant> ps = ComponentHub.SingletonHolder.getInstance().confManager.getUsers();

        if (!ps.isEmpty()) {
            // An empty list means a first load: self goes first and is pinned, and new users found
            // in this pass are not reported as joins.
            boolean isEmpty = items.isEmpty();
            if (isEmpty) {
                T item = createItem(ComponentHub.SingletonHolder.getInstance().confManager.getOwnUserId());
                item.setPinned(true);
                items.add(item);
            }

            for (Participant p : ps) {
                if (isListFull()) {
                    break;
                } else {
                    String userId = p.userId;
                    T item = findItem(userId);
                    if (item == null) {
                        // The self id gets no item but still counts as a join.
                        if (!ConferenceChecker.isSelf(userId)) {
                            items.add(createItem(userId));
                        }
                        if (!isEmpty) {
                            onParticipantJoined(userId);
                        }
                    } else {
                        // A user already in the list, such as a former candidate, is switched to
                        // enabled.
                        item.setEnabled(true);
                    }

                    if (!ConferenceChecker.isSelf(userId)) {
                        onItemAdded(userId);
                    }
                }
            }
        } else {
            // With no users, the list is reset to a single pinned self item.
            items.clear();
            T item;
            item = createItem(ComponentHub.SingletonHolder.getInstance().confManager.getOwnUserId());
            item.setPinned(true);
            items.add(item);
        }


        List<String> users = ComponentHub.SingletonHolder.getInstance().confManager.getCandidates();
        for (String userId : users) {
            if (isListFull()) {
                break;
            } else {
                Participant contact = ComponentHub.SingletonHolder.getInstance().confManager
                        .getUserInfo(userId);
                // Candidates that are muted, already listed or self are skipped; the rest enter
                // disabled, unlike joined users.
                if (contact != null && contact.muted) {
                    continue;
                }
                if (findItem(userId) != null || ConferenceChecker.isSelf(userId)) {
                    continue;
                }
                T item = createItem(userId);
                item.setEnabled(false);
                items.add(item);
            }
        }

        // Muted session participants are taken out after the merge, and each is announced through
        // onItemRemoving first.
        if (ConfSession.getInstance().participants != null) {
            for (Participant p : ConfSession.getInstance().participants) {
                if (!p.muted) {
                    continue;
                }
                if ((flags & 2) == 0) {
                    return;
                }
                onItemRemoving(p.userId);
                T item = findItem(p.userId);
                if (item != null) {
                    int index = items.indexOf(item);
                    items.remove(item);
                    if (index >= 0) {
                        onItemRemoved(index);
                    }
                }
            }
        }

        refreshView();

        // MultiCallPresenter.stopTone runs once the manager reports more than one user.
        if (ComponentHub.SingletonHolder.getInstance().confManager.getUsers().size() > 1) {
            MultiCallPresenter.stopTone();
        }
    }

    /**
     * Gives the user an enabled item and reports its position as inserted. An existing item is
     * reused, so a former candidate is enabled in place rather than duplicated; the cast holds
     * because createItem returns T.
     */
    protected void onParticipantJoined(String userId) {
        if ((flags & 2) == 0 || isListFull()) {
            return;
        }

        onItemAdded(userId);

        VideoItem item = findItem(userId);
        if (item == null) {
            item = createItem(userId);
            items.add((T) item);
        }
        item.setEnabled(true);
        int index = items.indexOf(item);
        if (index >= 0) {
            onItemInserted(index);
        }
    }

    /**
     * Removes the user's item and, if that item held the pin, moves the pin to self. It then
     * refills from the manager when the list has room and leaves once at most one item remains.
     * Example: items [self, A] with A pinned; A leaves, index 1 is reported removed, self is
     * pinned, refreshList runs, and leave is called if only one item is left.
     */
    protected void onParticipantLeft(String userId) {
        if ((flags & 2) == 0) {
            return;
        }

        onItemRemoving(userId);

        T item = findItem(userId);
        if (item != null) {
            int index = items.indexOf(item);
            items.remove(item);
            if (index >= 0) {
                onItemRemoved(index);
            }

            if (item.isPinned()) {
                item.setPinned(false);
                selectParticipant(ComponentHub.SingletonHolder.getInstance().confManager.getOwnUserId());
            }
        }

        if (items.isEmpty() || !isListFull()) {
            refreshList();
        }
        if (items.size() <= 1) {
            ComponentHub.SingletonHolder.getInstance().confManager.leave();
        }
    }

    /**
     * Reports a change only for a user already in the list; unknown ids are ignored.
     */
    protected void onParticipantUpdated(String userId) {
        if ((flags & 2) == 0) {
            return;
        }

        T item = findItem(userId);
        if (item != null) {
            int index = items.indexOf(item);
            if (index >= 0) {
                onItemChanged(index);
            }
        }
    }

    /**
     * Example: previous [A, B], new [B, C]: C gets a disabled item and is reported inserted. A's
     * item is removed only while it is disabled, so items enabled by a join are kept. refreshList
     * may then refill the list, and onDataSetChanged runs last.
     */
    protected final void updateParticipants(List<String> participants) {
        for (String userId : participants) {
            if (!previousIds.contains(userId) && (flags & 2) != 0 && !isListFull()) {
                T item = findItem(userId);
                if (item == null) {
                    item = createItem(userId);
                    item.setEnabled(false);
                    items.add(item);
                }
                int index = items.indexOf(item);
                if (index >= 0) {
                    onItemInserted(index);
                }
            }
        }

        for (String userId : previousIds) {
            if (!participants.contains(userId) && (flags & 2) != 0) {
                T item = findItem(userId);
                if (item != null && !item.isEnabled()) {
                    int index = items.indexOf(item);
                    items.remove(item);
                    if (index >= 0) {
                        onItemRemoved(index);
                    }
                }
                // The refill and the leave check run once for each dropped id, not once after the
                // loop.
                if (items.isEmpty() || !isListFull()) {
                    refreshList();
                }
                if (items.size() <= 1) {
                    ComponentHub.SingletonHolder.getInstance().confManager.leave();
                }
            }
        }

        // The passed list itself is kept, not a copy.
        previousIds = participants;
        onDataSetChanged();
    }

    /**
     * Called from start and onJoined. Bit 1 fetches the self user's info, bit 2 rebuilds the list,
     * and the current candidates are then pushed through the same path as a candidates-changed
     * event.
     */
    private void loadData() {
        logEvent("loadData");
        // The sharer id is kept in sharerId for screen-share updates.
        sharerId = ComponentHub.SingletonHolder.getInstance().confManager.getSummary().ownerUri;
        if ((flags & 1) != 0) {
            String userId = ComponentHub.SingletonHolder.getInstance().confManager.getOwnUserId();
            if (!StringUtils.isEmpty(userId)) {
                ComponentHub.SingletonHolder.getInstance().confManager.getUserInfo(userId);
            }
        }

        if ((flags & 2) != 0) {
            refreshList();
        }
        callback.onCandidatesChanged(ComponentHub.SingletonHolder.getInstance().confManager.getCandidates());
    }

    /**
     * Linear search by id using TextUtils.equals, so a null id matches an item whose id is null;
     * returns null when no item matches.
     */
    private T findItem(String userId) {
        if (items != null) {
            for (T item : items) {
                if (TextUtils.equals(userId, item.getUserId())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Routes SDK events onto the presenter; each override is final and goes through the same bit
     * checks as direct callers.
     */
    private final class SdkEventListener extends ListenerDispatcher.NoOpListener {
        @Override
        public final void onJoined() {
            loadData();
            onConnected();
        }

        @Override
        public final void onLeft(int reason) {
            ParticipantPresenter.this.onLeft(reason);
            // Reason 0 closes the view after the subclass hook has run.
            if (reason == 0) {
                view.close();
            }
        }

        /**
         * When sharing starts, the new owner's item is refreshed.
         */
        @Override
        public final void onScreenShareChanged(boolean share) {
            if (share) {
                sharerId = ComponentHub.SingletonHolder.getInstance().confManager.getSummary().ownerUri;
                if ((flags & 2) != 0 && !StringUtils.isEmpty(sharerId)) {
                    onParticipantUpdated(sharerId);
                }
            } else {
                // The old sharer is refreshed before sharerId is cleared, so the field still holds
                // that id while onItemChanged runs.
                if ((flags & 2) != 0 && !StringUtils.isEmpty(sharerId)) {
                    onParticipantUpdated(sharerId);
                }
                sharerId = null;
            }
        }

        @Override
        public final void onUserJoined(String userId) {
            onParticipantJoined(userId);
        }

        /**
         * The leave reason is not passed on.
         */
        @Override
        public final void onUserLeft(String userId, int reason) {
            onParticipantLeft(userId);
        }

        @Override
        public final void onCandidatesChanged(List<String> users) {
            updateParticipants(users);
        }

        @Override
        public final void onUserChanged(String userId) {
            // For the local user with bit 1 set, the user info is fetched again before the item
            // update.
            if ((flags & 1) != 0 &&
                    ConferenceChecker.isSelf(userId)) {
                ComponentHub.SingletonHolder.getInstance().confManager.getUserInfo(ComponentHub.SingletonHolder
                        .getInstance().confManager.getOwnUserId());
            }

            onParticipantUpdated(userId);
        }

        @Override
        public final void onError(int reason) {
            // Only the listed codes reach onCallError; all others are dropped.
            switch (reason) {
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 320:
                    onCallError(reason);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs at debug level, tagged with the concrete subclass's simple name.
     */
    private void logEvent(String event) {
        ComponentHub.SingletonHolder.getInstance().confManager.log(Log.DEBUG, tag, event);
    }
}
