/*
 * Converts a grid view type and screen size into cell dimensions. itemWidth is the screen width
 * divided by 2, 3 or 4 depending on the type, and height is divided by the same factor. width is
 * kept, set to one cell, or set to a wider span. layoutType defaults to 13 and is set to 11 or 9
 * for some types, and the returned spec uses the reduced height as itemHeight too.
 */
package com.zenrimex.conf.jccomponent.util;

public final class GridLayoutHelper {

    public static GridSpec computeGridSpec(int screenWidth, int screenHeight, int itemType) {
        int width = screenWidth;
        int height = screenHeight;
        int itemWidth;
        int layoutType = 13;

        switch (itemType) {
            case 0:
                itemWidth = width;
                break;
            case 1:
                // Example for a 1080 by 1920 screen: item width 540, height 960, width 540.
                itemWidth = width / 2;
                height /= 2;
                width = itemWidth;
                break;
            case 2:
                itemWidth = width / 2;
                height /= 2;
                break;
            case 3:
                itemWidth = width / 3;
                height /= 3;
                width = itemWidth;
                break;
            case 4:
                itemWidth = width / 3;
                height /= 3;
                // width becomes half the screen while items stay a third wide; at 1080 that is 540
                // against 360.
                width /= 2;
                layoutType = 11;
                break;
            case 5:
                itemWidth = width / 3;
                height /= 3;
                break;
            case 6:
                itemWidth = width / 3;
                height /= 3;
                width /= 2;
                layoutType = 9;
                break;
            case 7:
                itemWidth = width / 4;
                height /= 4;
                width = itemWidth;
                break;
            case 8:
                itemWidth = width / 4;
                height /= 4;
                width /= 2;
                layoutType = 11;
                break;
            case 9:
                itemWidth = width / 4;
                height /= 4;
                width /= 2;
                layoutType = 9;
                break;
            case 10:
                itemWidth = width / 4;
                height /= 4;
                // width is half of what is left after one cell; at 1080 the cell is 270 and width
                // becomes (1080 - 270) / 2 = 405.
                width = (width - itemWidth) / 2;
                layoutType = 11;
                break;
            case 11:
                itemWidth = width / 4;
                height /= 4;
                width = itemWidth;
                break;
            case 12:
                itemWidth = width / 4;
                height /= 4;
                width = (width - itemWidth) / 2;
                layoutType = 9;
                break;
            case 13:
                itemWidth = width / 4;
                height /= 4;
                break;
            // Unknown types give a full-width item and leave height undivided.
            default:
                itemWidth = width;
                break;
        }

        return new GridSpec(width, height, itemWidth, height, layoutType);
    }

    public static final class GridSpec {
        public int width;
        public int height;
        public int itemWidth;
        public int itemHeight;
        public int layoutType;

        GridSpec(int width, int height, int itemWidth, int itemHeight, int layoutType) {
            this.width = width;
            this.height = height;
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
            this.layoutType = layoutType;
        }
    }
}
