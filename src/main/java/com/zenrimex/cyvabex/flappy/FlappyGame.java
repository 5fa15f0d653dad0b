/*
 * Runs one side of a flappy-style game in which a bird sprite moves with an accelerated motion
 * while columns and ground strips scroll left at a constant speed. Events drive play: touch_down
 * kicks the bird upward and moves play into sub state 2, and new_column builds a top and bottom
 * column around a 250-unit gap. onLoad must succeed before onStart, which resets positions and
 * lists. onTick steps every motion and then calls updateState, which scores passed columns,
 * removes off-screen sprites, spawns ground strips and checks for collisions and ground contact.
 * Each column or strip is held both in the model's sprite set via addSprite and in one of the
 * lists here, so removals must update both.
 */
package com.zenrimex.cyvabex.flappy;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.zenrimex.cyvabex.gamecore.GameModel;
import com.zenrimex.cyvabex.gamecore.GameEvent;
import com.zenrimex.cyvabex.gamecore.TouchEvent;
import com.zenrimex.cyvabex.g.bounds.BoundsCalculator;
import com.zenrimex.cyvabex.g.bounds.MarginBounds;
import com.zenrimex.cyvabex.g.motion.AcceleratedMotion;
import com.zenrimex.cyvabex.g.motion.ConstantVelocityMotion;
import com.zenrimex.cyvabex.g.motion.Motion;
import com.zenrimex.cyvabex.g.sprite.BitmapSprite;
import com.zenrimex.cyvabex.g.sprite.BlankSprite;
import com.zenrimex.cyvabex.g.sprite.DrawableSprite;
import com.zenrimex.cyvabex.g.sprite.GridSprite;
import com.zenrimex.cyvabex.g.sprite.Sprite;

import java.util.LinkedList;
import java.util.Random;

public final class FlappyGame extends GameModel {

    private SantaPropellerSprites bird;
    /**
     * Steps only the bird; updateState rewrites its acceleration according to the sub state.
     */
    private AcceleratedMotion birdRenderer;

    /**
     * Columns are appended in spawn order and all move at the same speed, so the head of each list
     * is the leftmost column; scoring and removal only look at the head. FlappyMatchView reads
     * bottomColumns to pace spawning.
     */
    LinkedList<Sprite> topColumns;
    LinkedList<Sprite> bottomColumns;
    private Motion columnRenderer;

    /**
     * Ground strips in two layers that scroll at different speeds and depths.
     */
    private LinkedList<Sprite> closeShots;
    private LinkedList<Sprite> longShots;

    private boolean isRed;
    public int score;

    private BoundsCalculator topHitbox = new MarginBounds(8.0F, 0.0F, -8.0F, -8.0F);
    private BoundsCalculator bottomHitbox = new MarginBounds(8.0F, 8.0F, -8.0F, 0.0F);

    public FlappyGame(boolean isRed) {
        this.isRed = isRed;
    }

    @Override
    public boolean handleEvent(GameEvent event) {
        if (super.handleEvent(event)) {
            return true;
        }

        boolean error = true;
        String action = event.name;

        if ("touch_down".equals(action)) {
            // A touch is accepted only while running and while the bird is not above the top edge
            // (y >= 0).
            if (state == GameState.GameRunning && bird.y >= 0 && event instanceof TouchEvent) {
                error = false;
                if (state == GameState.GameRunning) {
                    // sub state 2: touched
                    setSubState(2);
                    // Negative y moves the bird up; the updateState call below then sets a 2000
                    // downward acceleration because the sub state is now 2.
                    bird.velocityY = -600.0F;
                    notifyViewUpdated();
                }
            }
        } else if ("new_column".equals(action)) {
            // Column events before the first touch are rejected, so no columns appear in sub state
            // 1.
            if (state == GameState.GameRunning && subState == 2) {
                if (event instanceof ColumnEvent) {
                    error = false;

                    ColumnEvent ce = (ColumnEvent) event;
                    int offset = ce.offset;
                    // Example with height 1080 and offset 0: topHeight = 540 - 125 = 415 and
                    // bottomHeight = 1080 - 665 = 415; with offset -180 the top is only 235 tall.
                    float topHeight = height / 2.0F - 125.0F + offset;
                    float bottomHeight = height - (topHeight + 250.0F);

                    // top column
                    int count = (int) Math.ceil(topHeight / 112.0F);
                    Sprite[][] gridElements = new Sprite[count][];
                    for (int i = 0; i < count; i++) {
                        if (i < count - 1) {
                            gridElements[i] = new Sprite[]{
                                    createColumnBody()
                            };
                        } else {
                            gridElements[i] = new Sprite[]{
                                    createImageSprite(isRed ? "column_cap_top_red" : "column_cap_top_blue")
                            };
                        }
                    }
                    GridSprite topColumn = new GridSprite(gridElements);
                    topColumn.velocityX = -300.0F;
                    topColumn.z = -1;
                    topColumn.setBoundsCalculator(topHitbox);
                    topColumn.x = width;
                    // Places the column's bottom edge exactly at topHeight; any extra height from
                    // rounding the tile count up extends above the screen.
                    topColumn.y = topHeight - topColumn.getHeight();
                    topColumns.add(topColumn);
                    addSprite(topColumn);

                    // bottom column
                    count = (int) Math.ceil(bottomHeight / 112.0F);
                    gridElements = new Sprite[count][];
                    for (int i = 0; i < count; i++) {
                        if (i == 0) {
                            gridElements[i] = new Sprite[]{
                                    createImageSprite(isRed ? "column_cap_bottom_red" : "column_cap_bottom_blue")
                            };
                        } else {
                            gridElements[i] = new Sprite[]{
                                    createColumnBody()
                            };
                        }
                    }
                    GridSprite bottomColumn = new GridSprite(gridElements);
                    bottomColumn.velocityX = -300.0F;
                    bottomColumn.z = -1;
                    bottomColumn.setBoundsCalculator(bottomHitbox);
                    bottomColumn.x = width;
                    // Leaves a 250-unit gap below the top column's bottom edge.
                    bottomColumn.y = topHeight + 250.0F;
                    bottomColumns.add(bottomColumn);
                    addSprite(bottomColumn);
                }
            }
        }

        // updateState runs only for accepted events; returning false tells the caller the event
        // was not handled here.
        if (!error) {
            updateState();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onLoad() {
        // Loading is allowed only once, from the initialized state.
        if (state != GameState.GameInitialized) {
            return false;
        }

        bird = new SantaPropellerSprites(bitmapLoader, isRed);
        bird.setBoundsCalculator(new MarginBounds(5.0F, 15.0F, -5.0F, 0.0F));
        addSprite(bird);

        // Both motions are created from the same startTime.
        birdRenderer = new AcceleratedMotion(startTime);

        topColumns = new LinkedList<Sprite>();
        bottomColumns = new LinkedList<Sprite>();
        columnRenderer = new ConstantVelocityMotion(startTime);

        closeShots = new LinkedList<Sprite>();
        longShots = new LinkedList<Sprite>();

        setGameState(GameState.GameLoaded);

        return true;
    }

    @Override
    public boolean onStart() {
        // Starting is allowed after loading or after a game over, which serves as a restart.
        if (state != GameState.GameLoaded && state != GameState.GameOver) {
            return false;
        }

        bird.x = 60.0F;
        bird.y = (height - bird.getHeight()) / 2.0F;
        bird.velocityY = -600.0F;
        bird.setSpinning(false);

        // Sprites are removed from the model before the lists are cleared, since clearing the
        // lists alone would leave them in the model's sprite set.
        removeSprites(bottomColumns);
        removeSprites(topColumns);
        removeSprites(closeShots);
        removeSprites(longShots);

        bottomColumns.clear();
        topColumns.clear();
        closeShots.clear();
        longShots.clear();

        score = 0;
        setGameState(GameState.GameRunning);
        // sub state 1: not touched yet
        setSubState(1);
        notifyScoreReady();
        updateState();

        return true;
    }

    @Override
    public boolean onTick() {
        // In GameShowing only the bird is stepped, so after a collision the scenery freezes while
        // the bird keeps falling.
        if (state != GameState.GameRunning && state != GameState.GameShowing) {
            return false;
        }

        birdRenderer.step(bird);

        if (state == GameState.GameRunning) {
            for (Sprite sprite : topColumns) {
                columnRenderer.step(sprite);
            }

            for (Sprite sprite : bottomColumns) {
                columnRenderer.step(sprite);
            }

            for (Sprite sprite : closeShots) {
                columnRenderer.step(sprite);
            }

            for (Sprite sprite : longShots) {
                columnRenderer.step(sprite);
            }
        }

        // level counts completed ticks.
        level++;
        updateState();

        return true;
    }

    public static GameEvent randomColumnEvent() {
        // Offsets fall in [-180, 179].
        int value = new Random().nextInt(360) - 180;
        return new ColumnEvent(value);
    }

    private void updateState() {
        if (state == GameState.GameRunning) {
            if (subState == 2) {
                birdRenderer.acceleration = 2000.0F;
            } else if (subState == 1 &&
                    Math.abs(bird.velocityY) > Math.abs(-600.0F)) {
                if (bird.velocityY < 0) {
                    bird.velocityY = -Math.abs(-600.0F);
                } else {
                    bird.velocityY = Math.abs(-600.0F);
                }
                birdRenderer.acceleration = -birdRenderer.acceleration;
            }
        }

        // Only the front top column is checked; the tag marks it as scored so it counts once even
        // though it stays on screen for several ticks.
        Sprite topColumn = topColumns.peekFirst();
        if (topColumn != null && topColumn.tag == null && bird.x > topColumn.getRight()) {
            score++;
            notifyScoreReady();
            topColumn.tag = "jumped";
        }

        removeOffscreenColumns(topColumns);
        removeOffscreenColumns(bottomColumns);
        spawnGroundShot(longShots, false);
        spawnGroundShot(closeShots, true);

        if (state == GameState.GameRunning || state == GameState.GameShowing) {
            // The early return skips the ground check on this call; the bird then falls in
            // GameShowing until the check below ends the game.
            if (state == GameState.GameRunning && isCollided()) {
                setGameState(GameState.GameShowing);
                bird.setSpinning(true);
                notifyViewUpdated();
                return;
            }

            // The bird is snapped onto the bottom edge before the state becomes GameOver.
            if (bird.y + bird.getHeight() > height) {
                bird.y = height - bird.getHeight();
                setGameState(GameState.GameOver);
            }
        }

        notifyViewUpdated();
    }

    /**
     * A null bird bound means no collision; column bounds that are null are skipped.
     */
    private boolean isCollided() {
        RectF birdBounds = bird.getBounds();
        if (birdBounds != null) {
            for (Sprite column : topColumns) {
                RectF bounds = column.getBounds();
                if (bounds != null && RectF.intersects(birdBounds, bounds)) {
                    return true;
                }
            }

            for (Sprite column : bottomColumns) {
                RectF bounds = column.getBounds();
                if (bounds != null && RectF.intersects(birdBounds, bounds)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void removeOffscreenColumns(LinkedList<Sprite> columns) {
        while (true) {
            Sprite first = columns.peekFirst();
            // Stops at the first column still partly visible; this assumes the list order
            // described at the field.
            if (first == null || first.getRight() >= 0) {
                break;
            }

            removeSprite(first);
            columns.pollFirst();
        }
    }

    private void spawnGroundShot(LinkedList<Sprite> shots, boolean isClose) {
        Sprite last = shots.peekLast();
        // A new strip is spawned at the right edge once the newest one has scrolled so its right
        // edge is left of width.
        if (last == null || last.getRight() < width) {
            Sprite shot;
            if (isClose) {
                shot = createPositionedSprite("ground_close_shot", -315.0F, 0);
            } else {
                shot = createPositionedSprite("ground_long_shot", -285.0F, -2);
            }

            shots.addLast(shot);
            addSprite(shot);
        }

        // At most one old strip is removed per call.
        Sprite first = shots.peekFirst();
        if (first != null && first.getRight() < 0) {
            removeSprite(first);
            shots.pollFirst();
        }
    }

    private Sprite createPositionedSprite(String resourceId, float velocity, int z) {
        Bitmap bitmap = bitmapLoader.loadBitmap(resourceId);

        Sprite sprite;
        // With no bitmap, a blank sprite of fixed height 100 stands in.
        if (bitmap == null) {
            sprite = new BlankSprite();
            sprite.setHeight(100.0F);
        } else {
            BitmapSprite bitmapSprite = new BitmapSprite();
            bitmapSprite.bitmap = bitmap;
            // Keeps the bitmap's aspect ratio at full game width, e.g. width 1080 and a 540×100
            // bitmap give height 200.
            bitmapSprite.setHeight(width * bitmap.getHeight() / bitmap.getWidth());
            sprite = bitmapSprite;
        }

        sprite.setWidth(width);
        sprite.x = width;
        sprite.velocityX = velocity;
        // Rests the strip on the bottom edge.
        sprite.y = height - sprite.getHeight();
        sprite.z = z;

        return sprite;
    }

    private Sprite createImageSprite(String resourceId) {
        Bitmap bitmap = bitmapLoader.loadBitmap(resourceId);

        Sprite sprite;
        if (bitmap == null) {
            // use a plain rect as placeholder
            sprite = new DrawableSprite(new ShapeDrawable(new RectShape()));
        } else {
            BitmapSprite bitmapSprite = new BitmapSprite();
            bitmapSprite.bitmap = bitmap;
            sprite = bitmapSprite;
        }

        return sprite;
    }

    private Sprite createColumnBody() {
        return createImageSprite(isRed ? "column_body_red"
                : "column_body_blue");
    }
}
