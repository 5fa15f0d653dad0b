package com.zenrimex.cyvabex.doodle;

/**
 * One sticker on the doodle canvas: an emoji drawn in a box of width x height pixels centred on
 * (x, y), turned by rotate degrees.
 */
public final class DoodleSticker {
    public final String name;
    public final String emoji;
    public final float x;
    public final float y;
    public final float width;
    public final float height;
    public final int rotate;

    public DoodleSticker(String name, String emoji, float x, float y, float width, float height, int rotate) {
        this.name = name;
        this.emoji = emoji;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rotate = rotate;
    }
}
