/*
 * Callback contract that receives an event id and its Bundle of parameters.
 */
package com.zenrimex.cyvabex.analytics;

import android.os.Bundle;

public interface CallEventListener {
    void onEvent(String eventId, Bundle params);
}
