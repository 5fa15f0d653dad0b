/*
 * Plain data holder for one conference's URI, subject, owner, host, password, state, access type
 * and camera flag; state starts at 0.
 */
package com.zenrimex.conf.model;

/**
 * Conference information object.
 */
public final class ConfInfo {

    public String confUri;

    public String subject;

    public String ownerUri;

    public int state = 0;

    private int accessType;

    public String password;

    public boolean cameraStarted;

    public String hostUri;

    public ConfInfo() {
    }

    /**
     * Copies every field, including the private accessType; the string fields point to the same
     * immutable objects.
     */
    public ConfInfo(ConfInfo confInfo) {
        this.confUri = confInfo.confUri;
        this.subject = confInfo.subject;
        this.ownerUri = confInfo.ownerUri;
        this.state = confInfo.state;
        this.accessType = confInfo.accessType;
        this.password = confInfo.password;
        this.cameraStarted = confInfo.cameraStarted;
        this.hostUri = confInfo.hostUri;
    }
}
