// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

public class ST_MTC_RECT {
    private int x, y, width, height;

    public ST_MTC_RECT() {
    }

    public void setIX(int v) { x = v; }
    public void setIY(int v) { y = v; }
    public void setIWidth(int v) { width = v; }
    public void setIHeight(int v) { height = v; }
    public int getIX() { return x; }
    public int getIY() { return y; }
    public int getIWidth() { return width; }
    public int getIHeight() { return height; }
}
