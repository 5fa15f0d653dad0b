/*
 * Start and finish events shared by the operation callback interfaces.
 */
package com.zenrimex.cyvabex.cloud;

public interface OperationCallback {

    void onStart2();

    void onFinish();
}
