/*
 * Lays out a grid of sprites as fixed 112-by-112 cells, sizing and placing each cell by its row
 * and column once at construction. The cells are drawn relative to the grid's own position, row by
 * row.
 */
package com.zenrimex.cyvabex.g.sprite;

import android.graphics.Canvas;

/**
 * 一个网格复合精灵
 */
public final class GridSprite extends Sprite {
    private static final float CELL_WIDTH = 112;
    private static final float CELL_HEIGHT = 112;

    /**
     * 网格里的精灵，按行排列
     */
    private Sprite[][] cells;

    public GridSprite(Sprite[][] cells) {
        this.cells = cells;

        // The grid's width comes from its longest row, so rows may differ in length. Rows of 3 and
        // 5 cells give width 560 and height 224.
        float maxWidth = 0;
        for (int y = 0; y < cells.length; y++) {
            float spriteWidth = cells[y].length * CELL_WIDTH;
            if (spriteWidth > maxWidth) { // 最宽那个
                maxWidth = spriteWidth;
            }
            for (int x = 0; x < cells[y].length; x++) {
                cells[y][x].setWidth(CELL_WIDTH);
                cells[y][x].setHeight(CELL_HEIGHT);
                cells[y][x].x = x * CELL_WIDTH;
                cells[y][x].y = y * CELL_HEIGHT;
            }
        }
        // The super setters are used because this class's own setWidth and setHeight ignore every
        // call, which fixes the size.
        super.setWidth(maxWidth);
        super.setHeight(cells.length * CELL_HEIGHT);
    }

    @Override
    public final void setWidth(float width) {
        // Nothing.
    }

    @Override
    public final void setHeight(float height) {
        // Nothing.
    }

    @Override
    public final void draw(Canvas canvas, float scaleX, float scaleY, int counter) {
        if (!visible) return;

        canvas.save();
        canvas.translate(x * scaleX, y * scaleY);

        for (int y = 0; y < cells.length; y++) {
            for (int x = 0; x < cells[y].length; x++) {
                cells[y][x].draw(canvas, scaleX, scaleY, counter);
            }
        }

        canvas.restore();
    }
}
