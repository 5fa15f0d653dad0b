package com.zenrimex.cyvabex.call;

/**
 * What the incoming-call slide bar reports once a slide completes.
 */
public interface SlideListener {

    void onAnswer();

    void onAnswerVideo();

    void onAnswerCameraOff();

    void onDecline();
}
