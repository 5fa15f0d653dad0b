/*
 * Plain data holder for an upload: URL, local path, type, timestamp and dimensions.
 */
package com.zenrimex.cyvabex.upload;

public final class UploadInfo {

    public String url;
    public String path;
    public int type;
    public long timestamp;
    public int width;
    public int height;
}
