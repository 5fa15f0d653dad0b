/*
 * Fans conference events out to many listeners. The proxy is a single ConferenceClient.Listener
 * whose every callback loops over the registered NoOpListener set and calls the same method with
 * the same arguments. Listeners join through addListener and are called in the order they were
 * first added. Because the set is copy-on-write, a listener added while an event is being
 * delivered does not receive that event, and the loop never throws a concurrent modification
 * error.
 */
package com.zenrimex.conf.jccomponent;

import com.zenrimex.conf.ConferenceClient;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerDispatcher {
    /**
     * The set drops duplicates, so a listener added twice still gets each event once. With an
     * empty set, every proxy callback does nothing.
     */
    public Set<NoOpListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Holds no state of its own and reads the live set on every call, so listeners added later
     * still get later events.
     */
    public ConferenceClient.Listener proxy = new ConferenceClient.Listener() {
        @Override
        public void onConnected() {
            // Each loop walks a snapshot of the set taken when iteration starts. An exception
            // thrown by one listener stops delivery to the listeners after it.
            for (NoOpListener listener : listeners) {
                listener.onConnected();
            }
        }

        @Override
        public void onDisconnected() {
            for (NoOpListener listener : listeners) {
                listener.onDisconnected();
            }
        }

        @Override
        public void onReady() {
            for (NoOpListener listener : listeners) {
                listener.onReady();
            }
        }

        @Override
        public void onUserJoined(String s) {
            for (NoOpListener listener : listeners) {
                listener.onUserJoined(s);
            }
        }

        @Override
        public void onUserChanged(String s) {
            for (NoOpListener listener : listeners) {
                listener.onUserChanged(s);
            }
        }

        @Override
        public void onLoggedOut() {
            for (NoOpListener listener : listeners) {
                listener.onLoggedOut();
            }
        }

        @Override
        public void onCandidatesChanged(List<String> list) {
            // The same list instance goes to every listener, so if the list is mutable, a listener
            // that changes it changes what the following listeners see.
            for (NoOpListener listener : listeners) {
                listener.onCandidatesChanged(list);
            }
        }

        @Override
        public void onUserLeft(String s, int i) {
            for (NoOpListener listener : listeners) {
                listener.onUserLeft(s, i);
            }
        }

        @Override
        public void onLeft(int i) {
            for (NoOpListener listener : listeners) {
                listener.onLeft(i);
            }
        }

        @Override
        public void onScreenShareChanged(boolean b) {
            for (NoOpListener listener : listeners) {
                listener.onScreenShareChanged(b);
            }
        }

        @Override
        public void onPasswordChanged() {
            for (NoOpListener listener : listeners) {
                listener.onPasswordChanged();
            }
        }

        @Override
        public void onDataReceived() {
            for (NoOpListener listener : listeners) {
                listener.onDataReceived();
            }
        }

        @Override
        public void onLeftAlone() {
            for (NoOpListener listener : listeners) {
                listener.onLeftAlone();
            }
        }

        @Override
        public void onJoined() {
            for (NoOpListener listener : listeners) {
                listener.onJoined();
            }
        }

        @Override
        public void onSubjectChanged() {
            for (NoOpListener listener : listeners) {
                listener.onSubjectChanged();
            }
        }

        @Override
        public void onError(int code) {
            for (NoOpListener listener : listeners) {
                listener.onError(code);
            }
        }
    };

    /**
     * May be called while events are being delivered; the new listener gets events from the next
     * proxy callback on.
     */
    public void addListener(NoOpListener listener) {
        listeners.add(listener);
    }

    /**
     * Callbacks here have empty bodies. Subclasses can override only the non-final ones;
     * connection, ready, password, data and subject callbacks are final.
     */
    public static class NoOpListener implements ConferenceClient.Listener {
        @Override
        public final void onConnected() {

        }

        @Override
        public final void onDisconnected() {

        }

        @Override
        public final void onReady() {

        }

        /**
         * Overriding the non-final callbacks from here on is the only way a subclass receives
         * events. The final ones are still called by the proxy, but their bodies stay empty.
         */
        @Override
        public void onUserJoined(String s) {

        }

        @Override
        public void onUserChanged(String s) {

        }

        @Override
        public void onLoggedOut() {

        }

        @Override
        public void onCandidatesChanged(List<String> list) {

        }

        @Override
        public void onUserLeft(String s, int i) {

        }

        @Override
        public void onLeft(int i) {

        }

        @Override
        public void onScreenShareChanged(boolean b) {

        }

        @Override
        public final void onPasswordChanged() {

        }

        @Override
        public final void onDataReceived() {

        }

        @Override
        public void onLeftAlone() {

        }

        @Override
        public void onJoined() {

        }

        @Override
        public final void onSubjectChanged() {

        }

        @Override
        public void onError(int code) {

        }
    }
}
