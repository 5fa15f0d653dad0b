/*
 * Picks a per-position view type for a video grid from the total item count. It turns a type into
 * cell sizes through GridLayoutHelper, using the physical screen size measured once in the
 * constructor. Most positions share one type per count band, and a few positions in certain counts
 * get their own type so those cells can be sized differently.
 */
package com.zenrimex.conf.jccomponent.base.video;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zenrimex.conf.jccomponent.model.VideoItem;
import com.zenrimex.conf.jccomponent.util.GridLayoutHelper;

public abstract class GridAdapter<RD extends VideoItem, VH extends VideoViewHolder<RD>> extends ItemAdapter<RD, VH> {

    /**
     * Captured once at construction; a later rotation or display change is not reflected here.
     */
    protected int screenWidth;
    protected int screenHeight;

    public GridAdapter(Context context) {
        super(context);

        WindowManager wm = (WindowManager) this.context.getSystemService("window");
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics exists from API 17 and gives the full display size including system bars;
        // older versions fall back to getMetrics, which excludes them.
        if (Build.VERSION.SDK_INT > 16) {
            wm.getDefaultDisplay().getRealMetrics(outMetrics);
        } else {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }

        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
    }

    @Override
    public int getItemViewType(int position) {
        // Bands by count: 0 to 4 items give type 1, except that exactly 1 item gives type 0; 5 to
        // 9 give type 3; 10 and more give type 7. The only exceptions are the single positions
        // listed per count. For example, with 3 items position 1 is type 2, and with 5 items
        // positions 1 and 3 are types 4 and 6.
        int itemCount = getItemCount();
        int type = 1;

        if (itemCount < 3) {
            if (itemCount == 1) {
                type = 0;
            }
        } else if (itemCount < 5) {
            if (itemCount == 3) {
                if (position == 1) {
                    type = 2;
                }
            }
        } else if (itemCount < 10) {
            if (itemCount == 5) {
                if (position == 1) {
                    return 4;
                }

                if (position == 3) {
                    return 6;
                }
            } else if (itemCount == 7) {
                if (position == 2) {
                    return 5;
                }
            } else if (itemCount == 8) {
                if (position == 2) {
                    return 4;
                }

                if (position == 5) {
                    return 6;
                }
            }

            type = 3;
        } else {
            // Count 12 and counts above 15 have no special positions, so every cell gets type 7.
            if (itemCount == 10) {
                if (position == 2) {
                    return 8;
                }

                if (position == 10) {
                    return 9;
                }
            } else if (itemCount == 11) {
                if (position == 2) {
                    return 10;
                }

                if (position == 5) {
                    return 11;
                }

                if (position == 8) {
                    return 12;
                }
            } else if (itemCount == 13) {
                if (position == 3) {
                    return 13;
                }
            } else if (itemCount == 14) {
                if (position == 3) {
                    return 8;
                }

                if (position == 10) {
                    return 9;
                }
            } else if (itemCount == 15) {
                if (position == 3) {
                    return 10;
                }

                if (position == 7) {
                    return 11;
                }

                if (position == 11) {
                    return 12;
                }
            }

            type = 7;
        }

        return type;
    }

    /**
     * Example on a 1080 by 1920 screen: type 3 gives item width 360, item height 640 and layout
     * type 13.
     */
    public GridLayoutHelper.GridSpec getGridSpec(int itemType) {
        return GridLayoutHelper.computeGridSpec(screenWidth, screenHeight, itemType);
    }
}
