package com.zenrimex.conf.jccomponent;

import com.zenrimex.conf.ConferenceClient;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Fans each conference callback out to every registered NoOpListener.
 */
public final class ListenerDispatcher {
    /**
     * Copy-on-write set: each loop walks a snapshot, so listeners added during a dispatch cause no
     * ConcurrentModificationException. Equal listeners are stored once.
     */
    public Set<NoOpListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * This proxy is what gets registered with the conference client. Listeners are called in
     * insertion order, and an exception from one stops delivery to the rest.
     */
    public ConferenceClient.Listener proxy = new ConferenceClient.Listener() {
        @Override
        public void onConnected() {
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
        public void onMessage(String s) {
            for (NoOpListener listener : listeners) {
                listener.onMessage(s);
            }
        }

        @Override
        public void onUserJoined(String s) {
            for (NoOpListener listener : listeners) {
                listener.onUserJoined(s);
            }
        }

        @Override
        public void onUserLeft() {
            for (NoOpListener listener : listeners) {
                listener.onUserLeft();
            }
        }

        @Override
        public void onUsersChanged(List<String> list) {
            for (NoOpListener listener : listeners) {
                listener.onUsersChanged(list);
            }
        }

        @Override
        public void onUserStatus(String s, int i) {
            for (NoOpListener listener : listeners) {
                listener.onUserStatus(s, i);
            }
        }

        @Override
        public void onStateChanged(int i) {
            for (NoOpListener listener : listeners) {
                listener.onStateChanged(i);
            }
        }

        @Override
        public void onMuteChanged(boolean b) {
            for (NoOpListener listener : listeners) {
                listener.onMuteChanged(b);
            }
        }

        @Override
        public void onShareStart() {
            for (NoOpListener listener : listeners) {
                listener.onShareStart();
            }
        }

        @Override
        public void onShareStop() {
            for (NoOpListener listener : listeners) {
                listener.onShareStop();
            }
        }

        @Override
        public void onCameraSwitched() {
            for (NoOpListener listener : listeners) {
                listener.onCameraSwitched();
            }
        }

        @Override
        public void onRecordStart() {
            for (NoOpListener listener : listeners) {
                listener.onRecordStart();
            }
        }

        @Override
        public void onRecordStop() {
            for (NoOpListener listener : listeners) {
                listener.onRecordStop();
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
     * Adding an instance that is already present has no effect.
     */
    public void addListener(NoOpListener listener) {
        listeners.add(listener);
    }

    /**
     * Callbacks here have empty bodies. Subclasses can override only the non-final ones;
     * connection, ready, share and record-stop callbacks are final.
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

        @Override
        public void onMessage(String s) {

        }

        @Override
        public void onUserJoined(String s) {

        }

        @Override
        public void onUserLeft() {

        }

        @Override
        public void onUsersChanged(List<String> list) {

        }

        @Override
        public void onUserStatus(String s, int i) {

        }

        @Override
        public void onStateChanged(int i) {

        }

        @Override
        public void onMuteChanged(boolean b) {

        }

        @Override
        public final void onShareStart() {

        }

        @Override
        public final void onShareStop() {

        }

        @Override
        public void onCameraSwitched() {

        }

        @Override
        public void onRecordStart() {

        }

        @Override
        public final void onRecordStop() {

        }

        @Override
        public void onError(int code) {

        }
    }
}
