/*
 * Runs a call's shared drawing board: a FrameLayout that holds a DoodleCanvasView and, in the full
 * constructor, a tool bar plus colour, stroke, eraser and sticker views that callers fetch and
 * place. Each local stroke is drawn at once and built up in the delegate as an action. On finger
 * up the action is added to the session and recorded, and it is sent as call stream data while a
 * call is bound. The peer's strokes, stickers and clears come back as DoodleSyncListener calls and
 * are drawn with remotePaint. Saving runs on a single-thread executor. Saved moves are replayed by
 * playMoves through timed handler posts, which a token counter cancels.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrimex.cyvabex.util.Toasts;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcD0;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shared drawing board of a call, and the player of saved doodles. Local strokes, stickers and
 * clears go through the DoodleSync delegate to the peer; the peer's come back through it as
 * DoodleSyncListener calls. Mode 0 only shows (and plays), any other mode also draws.
 */
public final class DoodleLayout extends FrameLayout implements DoodleSync.DoodleSyncListener {

    /**
     * Supplies the picture that snapshot puts under the drawing when it is saved.
     */
    public interface DoodleLayoutListener {
        /** The picture under the drawing when it is saved, or null for white. */
        Bitmap getBackgroundBitmap();
    }

    /**
     * onDataChanged gets the count of strokes and stickers added since the last clear (0 after a
     * clear); onSaved comes on the main thread after a save succeeds.
     */
    public interface DrawListener {
        void onDataChanged(int dataCount);

        void onSaved();
    }

    public interface FaceModeListener {
        void onFaceModeChanged(boolean enabled);
    }

    public interface HideListener {
        void onHideRequested();
    }

    /**
     * onPlayStart comes when playMoves begins; onPlayEnd comes from stopPlaying, once per play.
     */
    public interface MovesPlayListener {
        void onPlayStart();

        void onPlayEnd();
    }

    public interface OnItemChooseListener {
        void onItemChoose(int type, String from);
    }

    /**
     * Hears the dismissal of both the clear-confirm dialog and the save dialog.
     */
    public interface DeleteAlertDialogDismissedListener {
        void onDismissed();
    }

    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.GRAY, 0xFFFF8800};
    /**
     * Each label becomes a tool; tapping one arms it for the next touch-down.
     */
    private static final String[] STICKERS = {"\u2764", "\u2b50", "\u263a", "\u2600", "\u266b"};
    /**
     * One thread runs the tasks one at a time in the order given, so the album copy queued after a
     * save starts only once the picture file is written.
     */
    private static final Executor saveExecutor = Executors.newSingleThreadExecutor();

    public DoodleSync delegate;
    public View faceModeButton;
    /** True until a call is bound, and again after the layer destroys its session. */
    public boolean destroyed = true;
    /**
     * Set by a clear; reset by new local data and by onStart.
     */
    public boolean cleaned;
    public boolean faceModeActive;
    public boolean playing;
    /** Time of the last local touch (elapsedRealtime), -1 when none since the session started. */
    public long lastTouchTime = -1L;

    private final DoodleCanvasView canvasView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint remotePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View toolbar;
    private View eraserButton;
    private ColorSelector colorSelector;
    private SeekBar strokeSeekBar;
    private SeekBar eraserSeekBar;
    private LinearLayout stickerSelector;
    private DoodleLayoutListener backgroundProvider;
    private DrawListener drawListener;
    private FaceModeListener faceModeListener;
    private HideListener hideListener;
    private MovesPlayListener movesPlayListener;
    private DeleteAlertDialogDismissedListener deleteDismissedListener;
    private int callId = MtcConstants.INVALIDID;
    private String userUid;
    private String name;
    private int mode;
    private int color = Color.RED;
    private boolean eraseMode;
    /**
     * The emoji armed by the sticker tools; the next ACTION_DOWN places it and consumes it.
     */
    private String pendingSticker;
    private int dataCount;
    /**
     * The local stroke in progress, null between strokes; remotePath is the peer's.
     */
    private Path path;
    private Path remotePath;
    /**
     * playMoves and stopPlaying each bump this; a posted replay step does nothing once it differs
     * from the value it captured.
     */
    private int playToken;

    public DoodleLayout(Context context) {
        super(context);
        canvasView = newCanvas(context);
        addView(canvasView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        buildTools(context);
        setBackgroundColor(Color.WHITE);
        setVisibility(View.GONE);
    }

    /** The player form: no tools, only the canvas. */
    public DoodleLayout(Context context, byte playerOnly) {
        super(context);
        canvasView = newCanvas(context);
        addView(canvasView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);
    }

    private DoodleCanvasView newCanvas(Context context) {
        // The canvas takes the shorter screen side as width and the longer as height, so it stays
        // portrait in either orientation: 1920 x 1080 gives 1080 x 1920.
        DisplayMetrics metrics = ActionBarUtils.getDisplayMetrics(context);
        int w = Math.min(metrics.widthPixels, metrics.heightPixels);
        int h = Math.max(metrics.widthPixels, metrics.heightPixels);
        for (Paint p : new Paint[]{paint, remotePaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeJoin(Paint.Join.ROUND);
        }
        // Only the local paint's width is set here, e.g. 1080 / 80 = 13.5 px; remotePaint gets its
        // width from onBrush.
        paint.setStrokeWidth(w / 80f);
        return new DoodleCanvasView(context, Math.max(w, 1), Math.max(h, 1));
    }

    private void buildTools(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // The user pressed this, so notify is true and the face mode listener hears it.
        faceModeButton = addTool(bar, "\u263a", v -> setFaceMode(true, !faceModeButton.isSelected()));
        eraserButton = addTool(bar, "\u232b", v -> setEraseMode(!eraseMode));
        addTool(bar, "\u2715", v -> confirmClear());
        addTool(bar, "\u2193", v -> showSaveDialog());
        addTool(bar, "\u2014", v -> {
            if (hideListener != null) {
                hideListener.onHideRequested();
            }
        });
        toolbar = bar;
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        colorSelector = new ColorSelector(context);
        colorSelector.setOrientation(LinearLayout.VERTICAL);
        colorSelector.setColors(COLORS, 2);
        // Picking a colour also leaves eraser mode, so the next stroke draws in that colour.
        colorSelector.setColorListener(c -> {
            color = c;
            setEraseMode(false);
        });
        strokeSeekBar = new SeekBar(context);
        strokeSeekBar.setMax(60);
        // The cast binds before the multiply: a 13.5 px width gives 13 for the stroke bar and 13 *
        // 3 = 39 for the eraser bar.
        strokeSeekBar.setProgress((int) paint.getStrokeWidth());
        eraserSeekBar = new SeekBar(context);
        eraserSeekBar.setMax(120);
        eraserSeekBar.setProgress((int) paint.getStrokeWidth() * 3);
        stickerSelector = new LinearLayout(context);
        for (final String emoji : STICKERS) {
            // emoji is final per pass, so each tool arms its own sticker.
            addTool(stickerSelector, emoji, v -> pendingSticker = emoji);
        }
    }

    private View addTool(LinearLayout parent, String label, View.OnClickListener listener) {
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setTextSize(24);
        view.setPadding(16, 8, 16, 8);
        view.setOnClickListener(listener);
        parent.addView(view);
        return view;
    }

    public View getColorSelectorView() {
        return colorSelector;
    }

    public View getStrokeSeekBarView() {
        return strokeSeekBar;
    }

    public View getEraserStrokeSeekBarView() {
        return eraserSeekBar;
    }

    public View getStickerSelectorView() {
        return stickerSelector;
    }

    public void setBackgroundProvider(DoodleLayoutListener provider) {
        backgroundProvider = provider;
    }

    public void setDelegate(DoodleSync delegate) {
        this.delegate = delegate;
        // The delegate reaches this layout only through a weak reference, so it does not keep the
        // view alive.
        delegate.listenerRef = new WeakReference<DoodleSync.DoodleSyncListener>(this);
    }

    public void setDrawListener(DrawListener listener) {
        drawListener = listener;
    }

    public void setDeleteAlertDialogDismissedListener(DeleteAlertDialogDismissedListener listener) {
        deleteDismissedListener = listener;
    }

    public void setHideListener(HideListener listener) {
        hideListener = listener;
    }

    public void setFaceModeListener(FaceModeListener listener) {
        faceModeListener = listener;
    }

    public void setMovesPlayListener(MovesPlayListener listener) {
        movesPlayListener = listener;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public void setUserUid(String uid) {
        userUid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void bindCall(int callId) {
        // unbindCall only drops the id: later strokes are still added to the session and recorded,
        // but sendAction stops sending them to the call.
        this.callId = callId;
        destroyed = false;
    }

    public void unbindCall() {
        callId = MtcConstants.INVALIDID;
    }

    /** Shows the board; mode 0 hides the tools and takes no touches. */
    public void setMode(int mode) {
        // Any non-zero mode enables drawing; each call shows the board.
        this.mode = mode;
        if (toolbar != null) {
            toolbar.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        }
        setVisibility(View.VISIBLE);
    }

    /** Hides the board and leaves the eraser and sticker modes; the drawing is kept. */
    public void reset() {
        // Ends any replay first, so stopPlaying tells the listener before the board is hidden.
        stopPlaying();
        setEraseMode(false);
        pendingSticker = null;
        path = null;
        setVisibility(View.GONE);
    }

    public void setEraseMode(boolean erase) {
        eraseMode = erase;
        if (eraserButton != null) {
            eraserButton.setSelected(erase);
        }
    }

    /**
     * In face mode the board is see-through so the drawing lies on the video. The listener hears
     * only changes the user asked for (notify).
     */
    public void setFaceMode(boolean notify, boolean enabled) {
        faceModeActive = enabled;
        if (faceModeButton != null) {
            faceModeButton.setSelected(enabled);
        }
        // The CLEAR eraser makes pixels transparent, so erased parts show white here and the video
        // in face mode.
        setBackgroundColor(enabled ? Color.TRANSPARENT : Color.WHITE);
        if (notify && faceModeListener != null) {
            faceModeListener.onFaceModeChanged(enabled);
        }
    }

    public void redraw() {
        canvasView.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are passed on, not drawn, in show-only mode, during a replay, and before a
        // delegate is set.
        if (mode == 0 || playing || delegate == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = android.os.SystemClock.elapsedRealtime();
                if (pendingSticker != null) {
                    // A square a sixth of the view wide: 180 px on a 1080 px view. It is centred
                    // on the touch, as drawSticker places it.
                    float size = getWidth() / 6f;
                    DoodleSticker sticker = new DoodleSticker("emoji", pendingSticker, x, y, size, size, 0);
                    pendingSticker = null;
                    // A sticker is drawn, handed to the delegate and counted at once; no stroke
                    // action is built, so the MOVE and UP steps find path null.
                    drawSticker(sticker);
                    delegate.addSticker(sticker);
                    onDataAdded();
                    return true;
                }
                // Eraser strokes use action type 1 (CLEAR xfermode) at the eraser bar's width;
                // normal strokes use type 0 at the stroke bar's width in the current colour.
                preparePaint(paint, eraseMode ? 1 : 0, eraseMode ? eraserSeekBar.getProgress() : strokeSeekBar.getProgress(), color);
                // A new action per stroke: the brush goes in first, then each position, and
                // sendAction frees the action on finger up.
                delegate.actionHandle = MtcD0.Mtc_D0CreateAction();
                delegate.addBrushAction(eraseMode ? 1 : 0, paint.getStrokeWidth(), color);
                delegate.addPosition(x, y, null);
                path = new Path();
                path.moveTo(x, y);
                // Draws the first point alone, so a tap without movement still leaves a dot.
                canvasView.drawPoint(x, y, paint, null);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored when no stroke was started, e.g. after a sticker touch.
                if (path != null) {
                    path.lineTo(x, y);
                    delegate.addPosition(x, y, null);
                    canvasView.drawPath(path, paint, null);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The stroke ends on both up and cancel, so a cancelled gesture is still sent and
                // counted.
                if (path != null) {
                    path = null;
                    sendAction("data_name_action");
                    onDataAdded();
                }
                return true;
            default:
                return true;
        }
    }

    private void preparePaint(Paint p, int actionType, float width, int c) {
        // A bar at 0 still gives a 1 px stroke.
        p.setStrokeWidth(Math.max(width, 1));
        p.setColor(c);
        p.setXfermode(actionType == 1 ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    /** Records the action built in delegate.actionHandle, sends it to the peer and frees it. */
    private void sendAction(String name) {
        // Order matters: the text is printed and the action added to the session before it is
        // deleted, and the handle is reset to 0 because it is no longer valid after deletion.
        String data = MtcD0.Mtc_D0PrintAction(delegate.actionHandle);
        MtcD0.Mtc_D0SessionAddAction(delegate.sessionId, true, delegate.actionHandle);
        delegate.recordAction(name, data, MtcUeDb.Mtc_UeDbGetAccountId());
        // Sent only while a call is bound and only when printing gave text.
        if (callId != MtcConstants.INVALIDID && data != null) {
            MtcCall.Mtc_CallSendStreamData(callId, true, name, data);
        }
        MtcD0.Mtc_D0DeleteAction(delegate.actionHandle);
        delegate.actionHandle = 0;
    }

    private void onDataAdded() {
        dataCount++;
        cleaned = false;
        if (drawListener != null) {
            drawListener.onDataChanged(dataCount);
        }
    }

    private void confirmClear() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.Delete_doodle)
                .setPositiveButton(R.string.Delete, (dialog, which) -> clearAndSend())
                .setNegativeButton(R.string.Cancel, null)
                .setOnDismissListener(dialog -> {
                    if (deleteDismissedListener != null) {
                        deleteDismissedListener.onDismissed();
                    }
                })
                .show();
    }

    private void clearAndSend() {
        // Clears the canvas and the delegate's log, then records and sends a type-2 brush action
        // named "data_name_clean".
        canvasView.clear();
        cleaned = true;
        dataCount = 0;
        if (delegate != null) {
            delegate.clearLog();
            delegate.actionHandle = MtcD0.Mtc_D0CreateAction();
            delegate.addBrushAction(2, 0, 0);
            sendAction("data_name_clean");
        }
        if (drawListener != null) {
            drawListener.onDataChanged(0);
        }
    }

    private void showSaveDialog() {
        new AlertDialog.Builder(getContext())
                .setItems(new String[]{getContext().getString(R.string.Save), getContext().getString(R.string.Save_to_album)},
                        (dialog, which) -> {
                            // The file name is picked and the snapshot taken on the UI thread
                            // before the work moves to the executor, so strokes drawn later do not
                            // reach the saved picture.
                            File file = DoodleStorage.newImageFile();
                            saveExecutor.execute(SaveBitmapTask.create(this, snapshot(), file, getContext()));
                            // Choice 1 also queues the copy into system pictures, with overwrite
                            // false.
                            if (which == 1) {
                                saveExecutor.execute(SaveFileTask.create(this, getContext(), false, file));
                            }
                        })
                .setOnDismissListener(LayoutDismissListener.create(this))
                .show();
    }

    void onDismissSaveDialog() {
        if (deleteDismissedListener != null) {
            deleteDismissedListener.onDismissed();
        }
    }

    /** The drawing over the background (or white), as it is on screen in portrait. */
    private Bitmap snapshot() {
        Bitmap drawing = canvasView.getCachedBitmap();
        // The result has the canvas bitmap's size. The background is scaled to fill it (null
        // source means the whole bitmap), and the drawing is laid on top.
        Bitmap result = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Bitmap background = backgroundProvider != null ? backgroundProvider.getBackgroundBitmap() : null;
        if (background != null) {
            canvas.drawBitmap(background, null, new android.graphics.Rect(0, 0, result.getWidth(), result.getHeight()), null);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        canvas.drawBitmap(drawing, 0, 0, null);
        return result;
    }

    /**
     * Runs off the UI thread: writes the picture and, beside it, the moves that replay it, and
     * files both as a memory of the peer.
     */
    void doSaveBitmap(Bitmap bitmap, File file, Context context) {
        boolean ok = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // ok turns true only when compress reports success; any exception leaves it false.
            ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
        JSONArray log = delegate != null ? delegate.getLog() : null;
        if (ok) {
            // The moves log goes to the path DoodleStorage gives for this picture, as "[]" when
            // there is no delegate or log. It is written and filed only when the picture was
            // written.
            ActionLog.writeFile(log != null ? log.toString() : "[]", DoodleStorage.getJsonFile(file));
            DoodleStorage.addRecollectionItem(userUid, "doodle", file.getName(), name);
        }
        final boolean saved = ok;
        // This method runs on the executor thread, so the toast and onSaved are posted to the main
        // looper.
        handler.post(() -> {
            Toasts.showToast(context, saved ? R.string.Save_successfully : R.string.Save_failed);
            if (saved && drawListener != null) {
                drawListener.onSaved();
            }
        });
    }

    /** Runs off the UI thread after doSaveBitmap: copies the picture into the system pictures. */
    void doSaveToSystem(Context context, boolean overwrite, File file) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File target = new File(dir, file.getName());
        // A picture of the same name already in the pictures folder is kept unless overwrite is
        // true.
        if (target.exists() && !overwrite) {
            return;
        }
        // A folder that cannot be made leaves ok false; the copy is still tried, but the scan
        // below then does not run.
        boolean ok = dir.isDirectory() || dir.mkdirs();
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            ok = false;
        } finally {
            close(in);
            close(out);
        }
        if (ok) {
            FileUtils.scanFiles(context, new File[]{target});
        }
    }

    /**
     * Reads a saved doodle's data (the moves log) and returns the moves that playMoves takes: the
     * drawing entries in order. Null when the data is not a log.
     */
    public static String parseMoves(String data) {
        try {
            // Keeps only objects that have an "action" key, in order: [{"action":"a","value":"v"},
            // {"x":1}, 5] gives [{"action":"a","value":"v"}]. Text that is not a JSON array
            // returns null.
            JSONArray entries = new JSONArray(data);
            JSONArray moves = new JSONArray();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                if (entry != null && entry.has("action")) {
                    moves.put(entry);
                }
            }
            return moves.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Draws moves at once, as when a doodle is handed to a call. */
    public void handleRemoteData(String moves) {
        // Bad text becomes an empty array through toArray, so nothing is drawn. A delegate must be
        // set before this is called.
        JSONArray entries = toArray(moves);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null) {
                delegate.handleRemoteAction(entry.optString("action"), entry.optString("value"), true);
            }
        }
    }

    /** Replays moves with their recorded intervals; a new play or stopPlaying ends the last one. */
    public void playMoves(String moves) {
        final JSONArray entries = toArray(moves);
        // Taking a new token first turns any steps still queued from an earlier play into no-ops.
        final int token = ++playToken;
        canvasView.clear();
        playing = true;
        if (movesPlayListener != null) {
            movesPlayListener.onPlayStart();
        }
        long at = 0;
        // The loop runs one step past the end, where optJSONObject gives null; that step stops the
        // play 300 ms after the last move. Delays add up: intervals 0, 100 and 50 run at 0, 100
        // and 150 ms, with the stop at 450 ms. Negative intervals count as 0.
        for (int i = 0; i <= entries.length(); i++) {
            final JSONObject entry = entries.optJSONObject(i);
            at += entry != null ? Math.max(entry.optInt("interval"), 0) : 300;
            handler.postDelayed(() -> {
                // A step from an older play or after stopPlaying does nothing.
                if (token != playToken) {
                    return;
                }
                if (entry != null) {
                    delegate.handleRemoteAction(entry.optString("action"), entry.optString("value"), true);
                } else {
                    stopPlaying();
                }
            }, at);
        }
    }

    public void stopPlaying() {
        // No-op when not playing, so onPlayEnd is heard once per play even if stop is called
        // again.
        if (!playing) {
            return;
        }
        playToken++;
        playing = false;
        if (movesPlayListener != null) {
            movesPlayListener.onPlayEnd();
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any parse failure, including null, gives an empty array, so callers never get null.
     */
    private static JSONArray toArray(String moves) {
        try {
            return new JSONArray(moves);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private void drawSticker(DoodleSticker sticker) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The emoji is drawn at the box height, centred across, with its baseline at 80% of the
        // height, and rotated about the box centre.
        p.setTextSize(Math.max(sticker.height, 1));
        p.setTextAlign(Paint.Align.CENTER);
        Bitmap bitmap = Bitmap.createBitmap((int) Math.max(sticker.width, 1), (int) Math.max(sticker.height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.rotate(sticker.rotate, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        canvas.drawText(sticker.emoji, bitmap.getWidth() / 2f, bitmap.getHeight() * 0.8f, p);
        // The top-left corner is offset by half the box, so (x, y) is the centre: a 180 px box at
        // (500, 400) is drawn from (410, 310).
        canvasView.drawBitmap(bitmap, sticker.x - sticker.width / 2, sticker.y - sticker.height / 2, sticker.width, sticker.height);
    }

    @Override
    public void onStart() {
        cleaned = false;
    }

    @Override
    public void onPosition(int interval, float x, float y, int flags, boolean isSvr) {
        // Flag bit 1, or a point with no open stroke, starts a new stroke at that point; bit 2
        // closes it after drawing. With flags 3 the stroke is a single dot.
        if ((flags & 1) != 0 || remotePath == null) {
            remotePath = new Path();
            remotePath.moveTo(x, y);
            canvasView.drawPoint(x, y, remotePaint, null);
        } else {
            remotePath.lineTo(x, y);
            canvasView.drawPath(remotePath, remotePaint, null);
        }
        if ((flags & 2) != 0) {
            remotePath = null;
        }
    }

    @Override
    public void onBrush(int actionType, float width, int color) {
        // Sets remotePaint for the peer's following onPosition points, eraser included.
        preparePaint(remotePaint, actionType, width, color);
    }

    @Override
    public void onSticker(DoodleSticker sticker, boolean isSvr) {
        drawSticker(sticker);
    }

    @Override
    public void onClear() {
        canvasView.clear();
    }
}
