/*
 * Shows a full-screen, swipeable preview of a list of images passed in the launching intent. It
 * opens with a zoom from the screen rectangle of the view that was tapped and closes by shrinking
 * back to it. start() packs the image list and that rectangle into extras. onCreate inflates one
 * page per image and starts each load, and on first layout it computes the offset and scale that
 * the entry and exit animations share through fields. A long press offers forward, save and share
 * for the page tracked by currentIndex; forwarding finishes in onActivityResult and saving may
 * resume in onRequestPermissionsResult.
 */
package com.zenrimex.cyvabex;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvabex.R;
import com.cyvabex.ui.ActionBarUtils;
import com.cyvabex.ui.FileUtils;
import com.cyvabex.ui.LoginManager;
import com.zenrimex.cyvabex.avatar2.ImageLoader;
import com.zenrimex.cyvabex.call2.Person;
import com.zenrimex.cyvabex.cloud.MtcUserManager;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.data2.RealmManager;
import com.zenrimex.cyvabex.data2.RealmTask;
import com.zenrimex.cyvabex.data2.TaskRunner;
import com.zenrimex.cyvabex.event.ImageLoadedEvent;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.im.MessageStorage;
import com.zenrimex.cyvabex.message.CallLog;
import com.zenrimex.cyvabex.message.ConversationManager3;
import com.zenrimex.cyvabex.share2.InviteText;
import com.zenrimex.cyvabex.share2.ShareInfo;
import com.zenrimex.cyvabex.share2.ShareMedia;
import com.zenrimex.cyvabex.share2.ShareSheet;
import com.zenrimex.cyvabex.util.DialogUtil;
import com.zenrimex.cyvabex.util.MediaSaver;
import com.zenrimex.cyvabex.util.OrientationMonitor;
import com.zenrimex.cyvabex.util.SdkVersion;
import com.zenrimex.cyvabex.util.Toasts;
import com.zenrimex.cyvabex.view.MultiTouchImageView;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is registered as the pager's page listener, as every image view's long-click
 * listener and as the orientation monitor's listener.
 */
public class ImagePreviewActivity extends BaseActionBarActivity implements
        ViewPager.OnPageChangeListener, View.OnLongClickListener, OrientationMonitor.OrientationListener {

    /**
     * Extra keys shared by start() and onCreate(); the source rectangle uses the literal keys
     * left, top, width and height instead.
     */
    private static final String EXTRA_IMAGE_LIST = "imageList";
    private static final String EXTRA_INDEX = "index";
    private static final String EXTRA_IS_GROUP = "isGroup";

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    /**
     * Offset from the image view's centre to the source view's centre, and the source-to-view
     * scale. They are set once in the first layout pass and reused by both exit animations to
     * shrink back onto the source.
     */
    private float translationX;
    private float translationY;
    private float scale;

    /**
     * Size of the start page's image view as measured in that layout pass; the drag-exit listener
     * also uses it.
     */
    private float viewWidth;
    private float viewHeight;
    /**
     * Screen rectangle of the source view read from the intent, with its centre derived from it;
     * for example, left 100 and width 200 give centerX 200.
     */
    private int left;
    private int top;
    private int width;
    private int height;
    private int centerX;
    private int centerY;

    /**
     * index is the page the entry and tap exit animations act on, taken from the intent;
     * currentIndex follows scrolling and picks the item for long-press actions.
     */
    private int index;
    private boolean isGroup;
    private int currentIndex;
    private Handler handler;
    private List<ImageItem> imageList;
    /**
     * One view is inflated per image up front and kept for the activity's lifetime. The adapter
     * only attaches and detaches these views, so a page keeps its load state when revisited.
     */
    private View[] pageViews;

    /**
     * Null when rotation was locked at creation, which turns the sensor calls in onStart and
     * onStop into no-ops.
     */
    private OrientationMonitor orientationSensor;

    @Override
    protected final boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected final boolean isFullScreen() {
        return true;
    }

    @Override
    protected final String getPageName() {
        return ImagePreviewActivity.class.getSimpleName();
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_preview);
        ButterKnife.bind(this);
        // The image list extra is required, because its size is read on the next line to size the
        // page array.
        imageList = getIntent().getParcelableArrayListExtra(EXTRA_IMAGE_LIST);
        pageViews = new View[imageList.size()];
        // Handler that makes the view carried in a message visible; it is used to show loading
        // spinners after a delay.
        handler = new ShowViewHandler(this);
        for (int i = 0; i < pageViews.length; i++) {
            final View itemView = View.inflate(this, R.layout.row_item_image_preview, null);
            pageViews[i] = itemView;
            ImageItem item = imageList.get(i);
            // The loading indicator only appears when loading takes longer than the delay
            handler.sendMessageDelayed(handler.obtainMessage(9000, findLoadingBar(itemView)),
                    1500);
            // Loads into this page's image view. It passes a local File only when filePath is set,
            // and prefers filePath over thumbnailUrl for the following argument. Both callbacks
            // end the delayed spinner.
            ImageLoader.loadThumbnail(this, item.remoteUrl,
                    TextUtils.isEmpty(item.filePath) ? null : new File(item.filePath),
                    !TextUtils.isEmpty(item.filePath) ? item.filePath : item.thumbnailUrl,
                    item.width, item.height, findImageView(itemView), new Callback() {
                        @Override
                        public void onSuccess() {
                            // Removing by what and this page's progress bar cancels only this
                            // page's pending show.
                            handler.removeMessages(9000, findLoadingBar(itemView));
                            // Dragging is enabled only once loading ends, either on success here
                            // or on error below.
                            findLoadingBar(itemView)
                                    .setVisibility(View.GONE);
                            findImageView(itemView)
                                    .setDraggable(true);
                            // Posts to the default EventBus so subscribers learn that an image
                            // finished loading.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ImageLoadedEvent());
                        }

                        @Override
                        public void onError() {
                            // Shows the failure panel. When expireTime is positive and earlier
                            // than the current time in seconds, the message switches to
                            // file_expired; for example, expireTime 1000 against a current 2000
                            // seconds.
                            itemView.findViewById(R.id.rl_failed)
                                    .setVisibility(View.VISIBLE);
                            if (item.expireTime > 0
                                    && item.expireTime < System.currentTimeMillis() / 1000) {
                                TextView errorView = (TextView) itemView
                                        .findViewById(R.id.tv_error);
                                errorView.setText(R.string.file_expired);
                            }
                            // Same per-page removal as on success, so the spinner cannot appear
                            // over the error panel later.
                            handler.removeMessages(9000, findLoadingBar(itemView));
                            findLoadingBar(itemView)
                                    .setVisibility(View.GONE);
                            findImageView(itemView)
                                    .setDraggable(true);
                        }
                    });
            // A single tap runs the same zoom-back exit as the back key.
            findImageView(itemView).setOnTapListener(() -> exitWithAnimation());

            // Drag-to-exit. It pins the view's internal translation to the value for the view's
            // own scale and places the view where the drag ended. It then slides the view's centre
            // onto the source rectangle's centre over 300 ms and finishes when the Y slide ends.
            findImageView(itemView).setOnExitListener((v, lastX, lastY) -> {
                // With viewWidth 1000 and v.scale 2, this gives -500 + 1000 = 500.
                v.translateX = -v.viewWidth / 2 + v.viewWidth * v.scale / 2.0F;
                v.translateY = -v.viewHeight / 2 + v.viewHeight * v.scale / 2.0F;
                v.invalidate();
                // Converts the last drag point into a view position using the activity's entry
                // scale, not the view's own scale.
                float x = (viewWidth / 2 + lastX - viewWidth * scale / 2);
                float y = (viewHeight / 2 + lastY - viewHeight * scale / 2);
                v.setX(x);
                v.setY(y);
                // The centre uses the source width and height from the intent, so translateX is
                // how far the view must move for that centre to meet centerX.
                float imageViewCenterX = v.getX() + width / 2;
                float imageViewCenterY = v.getY() + height / 2;
                float translateX = centerX - imageViewCenterX;
                float translateY = centerY - imageViewCenterY;

                // Animates from the current X to X plus the offset. X and Y each run for 300 ms,
                // so they end together.
                ValueAnimator translateXAnimator = ValueAnimator.ofFloat(v.getX(),
                        translateX + v.getX());
                translateXAnimator.addUpdateListener(
                        animation -> v.setX((Float) animation.getAnimatedValue()));
                translateXAnimator.setDuration(300);
                translateXAnimator.start();

                ValueAnimator translateYAnimator = ValueAnimator.ofFloat(v.getY(),
                        translateY + v.getY());
                translateYAnimator.addUpdateListener(
                        animation -> v.setY((Float) animation.getAnimatedValue()));
                translateYAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Clears this animator's listeners, then finishes with no window
                        // transition so the slide is the last motion shown.
                        animator.removeAllListeners();
                        finish();
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                translateYAnimator.setDuration(300);
                translateYAnimator.start();
            });
            findImageView(itemView).setOnLongClickListener(this);
        }
        // Adapter over the pre-inflated views. instantiateItem attaches the view for its position
        // and returns it as the key, and isViewFromObject compares by identity. destroyItem only
        // detaches, leaving the view in pageViews.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                container.addView(pageViews[position]);
                return pageViews[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews[position]);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Read after the pages exist. start() always writes 0 here, so pages launched through it
        // animate from the first image.
        index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        isGroup = getIntent().getBooleanExtra(EXTRA_IS_GROUP, false);
        // Runs once the pager is laid out, when the image view has a real size and screen position
        // to measure.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed only on SDK 16 and later, where
                // removeOnGlobalLayoutListener exists.
                if (SdkVersion.isSdkAtLeast(16)) {
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                left = getIntent().getIntExtra("left", 0);
                top = getIntent().getIntExtra("top", 0);
                width = getIntent().getIntExtra("width", 0);
                height = getIntent().getIntExtra("height", 0);
                centerX = left + width / 2;
                centerY = top + height / 2;
                int[] pos = new int[2];
                final MultiTouchImageView imageView = findImageView(pageViews[index]);
                imageView.getLocationOnScreen(pos);
                viewWidth = imageView.getWidth();
                viewHeight = imageView.getHeight();
                // Scale that shrinks the view down to the source, taking the larger ratio. For
                // example, a 200x150 source over a 1080x1920 view gives scaleX 0.185 and scaleY
                // 0.078, so scale is 0.185.
                float scaleX = width / viewWidth;
                float scaleY = height / viewHeight;
                scale = Math.max(scaleX, scaleY);
                float imageViewCenterX = pos[0] + viewWidth / 2;
                float imageViewCenterY = pos[1] + viewHeight / 2;
                // Offset that moves the view's centre onto the source centre. A view at x 0 with
                // width 1080 has its centre at 540, so centerX 200 gives translationX -340.
                translationX = centerX - imageViewCenterX;
                translationY = centerY - imageViewCenterY;
                // Places the view over the source before the first frame, so the animations below
                // grow it from there.
                imageView.setTranslationX(translationX);
                imageView.setTranslationY(translationY);
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);

                // Same view as imageView. The four 300 ms animations move X and Y to 0 and bring
                // the scale back to 1, which gives the zoom-in.
                final MultiTouchImageView zoomImageView = findImageView(pageViews[index]);
                ValueAnimator translateXAnimation = ValueAnimator.ofFloat(zoomImageView.getX(), 0);
                translateXAnimation.addUpdateListener(
                        animation -> zoomImageView.setX((Float) animation.getAnimatedValue()));
                translateXAnimation.setDuration(300);
                translateXAnimation.start();

                ValueAnimator translateYAnimation = ValueAnimator.ofFloat(zoomImageView.getY(), 0);
                translateYAnimation.addUpdateListener(
                        animation -> zoomImageView.setY((Float) animation.getAnimatedValue()));
                translateYAnimation.setDuration(300);
                translateYAnimation.start();

                ValueAnimator scaleXAnimation = ValueAnimator.ofFloat(scale, 1.0f);
                scaleXAnimation.addUpdateListener(
                        animation -> zoomImageView.setScaleX((Float) animation.getAnimatedValue()));
                scaleXAnimation.setDuration(300);
                scaleXAnimation.start();

                ValueAnimator scaleYAnimation = ValueAnimator.ofFloat(scale, 1.0f);
                scaleYAnimation.addUpdateListener(
                        animation -> zoomImageView.setScaleY((Float) animation.getAnimatedValue()));
                scaleYAnimation.setDuration(300);
                scaleYAnimation.start();

                // Applies the entry scale as the minimum scale on every page, not only the start
                // page.
                for (View pageView : pageViews) {
                    findImageView(pageView).setMinScale(scale);
                }
            }
        });
        viewPager.addOnPageChangeListener(this);
        // Set without a smooth scroll, so the pager opens directly on index.
        viewPager.setCurrentItem(index, false);

        // Decided once at creation; changing the rotation lock later neither adds nor removes the
        // monitor.
        if (!ActionBarUtils.isRotationLocked(this)) {
            orientationSensor = new OrientationMonitor(this, this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers the accelerometer listener at UI rate while the activity is visible; onStop
        // undoes this and the watcher registration.
        if (orientationSensor != null) {
            OrientationMonitor monitor = orientationSensor;
            monitor.sensorManager.registerListener(monitor.orientationSender, monitor.accelerometer,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (orientationSensor != null) {
            OrientationMonitor monitor = orientationSensor;
            monitor.sensorManager.unregisterListener(monitor.orientationSender);
            monitor.listenerManager.unregisterListener(monitor.sensorWatcher);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops every pending spinner message so none is delivered after the activity is gone.
        handler.removeMessages(9000);
        viewPager.removeOnPageChangeListener(this);
        super.onDestroy();
    }

    /**
     * Reverse of the entry zoom on the page at index. It fades the view's background alpha to 0 in
     * 100 ms. Over 300 ms it moves X and Y from 0 to the stored translations and scales from 1
     * back to scale, then finishes when the Y scale ends.
     */
    private void exitWithAnimation() {
        final MultiTouchImageView zoomImageView = findImageView(pageViews[index]);
        ValueAnimator backAlphaAnimation = ValueAnimator.ofInt(zoomImageView.getBackgroundAlpha(), 0);
        backAlphaAnimation.addUpdateListener(
                animation -> zoomImageView.setBackgroundAlpha((Integer) animation.getAnimatedValue()));
        backAlphaAnimation.setDuration(100);
        backAlphaAnimation.start();

        // These animate absolute X and Y through setX and setY, starting from 0 as left by the
        // entry animation.
        ValueAnimator translateXAnimation = ValueAnimator.ofFloat(0, translationX);
        translateXAnimation.addUpdateListener(
                animation -> zoomImageView.setX((Float) animation.getAnimatedValue()));
        translateXAnimation.setDuration(300);
        translateXAnimation.start();

        ValueAnimator translateYAnimation = ValueAnimator.ofFloat(0, translationY);
        translateYAnimation.addUpdateListener(
                animation -> zoomImageView.setY((Float) animation.getAnimatedValue()));
        translateYAnimation.setDuration(300);
        translateYAnimation.start();

        ValueAnimator scaleXAnimation = ValueAnimator.ofFloat(1.0f, scale);
        scaleXAnimation.addUpdateListener(
                animation -> zoomImageView.setScaleX((Float) animation.getAnimatedValue()));
        scaleXAnimation.setDuration(300);
        scaleXAnimation.start();

        ValueAnimator scaleYAnimation = ValueAnimator.ofFloat(1.0f, scale);
        scaleYAnimation.addUpdateListener(
                animation -> zoomImageView.setScaleY((Float) animation.getAnimatedValue()));
        scaleYAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clears listeners and finishes without a window transition, as the drag exit
                // does.
                animator.removeAllListeners();
                finish();
                overridePendingTransition(0, 0);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        scaleYAnimation.setDuration(300);
        scaleYAnimation.start();
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    /**
     * Looks up the image view in a page by id; every page is inflated from the same row layout.
     */
    private static MultiTouchImageView findImageView(View itemView) {
        return (MultiTouchImageView) ButterKnife.findById(itemView, R.id.iv_image);
    }

    private static ProgressBar findLoadingBar(View itemView) {
        return (ProgressBar) ButterKnife.findById(itemView, R.id.pb_loading);
    }

    /**
     * Request code 1 is the one passed to requestStoragePermission from the long-press menu, so a
     * grant here resumes that save.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionHelper.isGranted(grantResults) && requestCode == 1) {
            saveImage();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user cancelling the chooser, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 2 comes from the Forward choice. Each picked person gets a separate
            // outgoing message carrying the current image.
            case 2:
                final ImageItem item = getCurrentItem();
                List<Person> pickedPersons = data.getParcelableArrayListExtra("picked_persons");
                io.realm.Realm realm = RealmManager.getDefaultRealm();
                for (int i = 0; i < pickedPersons.size(); i++) {
                    final Person person = pickedPersons.get(i);
                    // Creates the outgoing log from the person's uid, uri and display name. Its id
                    // is the key for the later state updates.
                    final CallLog callLog = CallLog.createOutgoingCall(person.uid, person.uri,
                            person.displayName, 6, null);
                    // Keeps the item's own expiry when it is positive; otherwise it asks
                    // MtcUserManager for an expiry timestamp.
                    final long expireTime = item.expireTime > 0 ? item.expireTime : MtcUserManager.expiryTimestamp();
                    MtcUserManager.sendImageToUser(realm, callLog, item.thumbnailUrl,
                            item.width, item.height, item.filePath,
                            item.remoteUrl, expireTime, new MtcUserManager.MediaSendCallback() {
                                @Override
                                public void onStart2() {

                                }

                                @Override
                                public void onPrepared(String message) {
                                    callLog.setContent(message);
                                    TaskRunner.run(new RealmTask(callLog) {
                                        @Override
                                        protected void execute(Object data) {
                                            CallLog callLog = (CallLog) data;
                                            MessageStorage.addMessageIfAbsent(realm, callLog);
                                            MessageManager.updateMessage(realm, callLog);
                                        }
                                    });
                                }

                                @Override
                                public void onSent(final String message) {
                                    TaskRunner.run(new RealmTask(callLog) {
                                        @Override
                                        protected void execute(Object data) {
                                            CallLog savedLog = (CallLog) data;
                                            realm.beginTransaction();
                                            try {
                                                CallLog.updateStateAndContent(realm, savedLog.getId(),
                                                        101, message);
                                                CallLog callLog2 = callLog.copy();
                                                callLog2.setState(101);
                                                ConversationManager3.onMessageSaved(realm, callLog2);
                                                realm.commitTransaction();
                                            } catch (Throwable th) {
                                                // Any failure cancels the transaction if it is still
                                                // open; the error itself is not reported.
                                                if (realm.isInTransaction()) {
                                                    realm.cancelTransaction();
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFinish() {

                                }

                                @Override
                                public void onFailed(final String message) {
                                    TaskRunner.run(new RealmTask(callLog) {
                                        @Override
                                        protected void execute(Object data) {
                                            CallLog savedLog = (CallLog) data;
                                            realm.beginTransaction();
                                            try {
                                                CallLog.updateStateAndContent(realm, savedLog.getId(),
                                                        102, message);
                                                CallLog callLog2 = callLog.copy();
                                                callLog2.setState(102);
                                                ConversationManager3.onMessageSaved(realm, callLog2);
                                                realm.commitTransaction();
                                            } catch (Throwable th) {
                                                if (realm.isInTransaction()) {
                                                    realm.cancelTransaction();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                }
                break;
        }
    }

    /**
     * Picks a source, preferring the normalized remote URL when ImageLoader reports it available
     * and falling back to a non-empty local file. If neither exists, it shows Save_failed and
     * stops.
     */
    private void saveImage() {
        final ImageItem item = getCurrentItem();
        String filePath = null;
        if (!TextUtils.isEmpty(item.remoteUrl)) {
            ImageLoader.getInstance();
            if (ImageLoader.isRemoteAvailable(ImageLoader
                    .normalizeUrl(item.remoteUrl))) {
                filePath = ImageLoader.normalizeUrl(item.remoteUrl);
            }
        }
        if (filePath == null && !TextUtils.isEmpty(item.filePath)) {
            // length() is 0 for a missing file, so this also rules out a path that no longer
            // exists.
            if (new File(item.filePath).length() > 0) {
                filePath = item.filePath;
            }
        }
        if (filePath == null) {
            Toasts.showToast2(this, R.string.Save_failed);
            return;
        }
        // The extension comes only from the remote URL. A URL ending in png in any case gives
        // .png; anything else, including no URL, gives .jpg.
        String extension = !TextUtils.isEmpty(item.remoteUrl)
                && item.remoteUrl.toLowerCase().endsWith("png") ? ".png" : ".jpg";
        String appPath = ActionBarUtils.getStoragePath(JApplication.instance) + File.separator;
        // Saves under the storage path, then the app id, then a CyvaBex folder, creating any
        // missing directories.
        File parentPath = new File(appPath + LoginManager.appId + File.separator + "CyvaBex");
        if (!parentPath.exists()) {
            parentPath.mkdirs();
        }
        // Uses the current time in milliseconds as the name, so repeated saves produce separate
        // files.
        final File target = new File(parentPath, System.currentTimeMillis() + extension);
        MediaSaver.download(filePath, target,
                new MediaSaver.DownloadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess() {
                        // The media scan runs before the success message, and both the success and
                        // failure tasks are posted with runOnUiThread.
                        FileUtils.scanFiles(ImagePreviewActivity.this, target);
                        runOnUiThread(ImagePreviewSaveSuccessTask.create(ImagePreviewActivity.this));
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(ImagePreviewSaveFailedTask.create(ImagePreviewActivity.this));
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
    }

    /**
     * Relies on currentIndex, which only onPageScrolled updates.
     */
    private ImageItem getCurrentItem() {
        return imageList.get(currentIndex);
    }

    @Override
    public boolean onLongClick(View view) {
        final ImageItem item = getCurrentItem();
        Uri srcUri;
        // Builds the same source the image was cached under: the local file when present,
        // otherwise the normalized remote URL.
        if (!TextUtils.isEmpty(item.filePath)) {
            srcUri = Uri.fromFile(new File(item.filePath));
        } else {
            srcUri = Uri.parse(ImageLoader.normalizeUrl(item.remoteUrl));
        }
        // Only offer the actions once the decoded image is available
        if (ImageLoader.getInstance().getCachedBitmap(new com.squareup.picasso.Request.Builder(srcUri)
                .resize(JApplication.instance.screenWidth, JApplication.instance.screenHeight)
                .onlyScaleDown().centerInside().build()) == null) {
            return false;
        }
        // A null view, or a press on a view that has been dragged, does not open the menu.
        if (view == null || ((MultiTouchImageView) view).hasDragged) {
            return false;
        }
        final ImagePreviewActivity activity = this;
        // Menu items map by position: 0 is Forward, 1 is Save and 2 is Share.
        DialogUtil.showBottomChoiceDialog(this, com.d.a.a.a.a(new String[]{getString(R.string.Forward),
                getString(R.string.Save), getString(R.string.Share)}), i -> {
            switch (i) {
                case 0:
                    ChooseUserActivity.startSendInviteGroupForResult(activity, 2,
                            R.string.Forward);
                    break;
                case 1:
                    // Saves right away when requestStoragePermission returns true; otherwise the
                    // save resumes from onRequestPermissionsResult with code 1.
                    if (PermissionHelper.requestStoragePermission(activity, 1)) {
                        activity.saveImage();
                    }
                    break;
                case 2:
                    // Downloads to the existing local file, or to a cache file named by the
                    // current time, then shares the resulting path.
                    ImageLoader.downloadToFile(item.remoteUrl, TextUtils.isEmpty(item.filePath)
                            ? new File(activity.getCacheDir(), String.valueOf(System.currentTimeMillis()))
                            : new File(item.filePath), new ImageLoader.LoadCallback() {

                        // Progress dialog shown in onStart and dismissed on completion; it is
                        // nulled after dismissal so it is dismissed only once.
                        private ProgressDialog dialog;

                        @Override
                        public void onComplete(final String path) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            // The share info uses the group or single-chat variant names depending
                            // on isGroup, and carries the downloaded path as the media title.
                            final BottomSheetDialog shareSheet = ShareSheet.show(activity,
                                    activity.getString(R.string.Share),
                                    (new ShareInfo.Builder(4, isGroup ? "groupImImage" : "imImage",
                                            new InviteText.Builder(activity.getString(R.string.From_CyvaBex),
                                                    InviteText.getSourceInviteUrl(isGroup ? "gii" : "ii")).inviteText))
                                            .setImage(new ShareMedia.Builder()
                                                    .setTitle(path).shareMedia).shareInfo,
                                    null);
                            // When a sheet is shown, its dismissal is bound to
                            // DeleteFileOnDismissListener for the same path.
                            if (shareSheet != null) {
                                shareSheet.setOnDismissListener(DeleteFileOnDismissListener.create(path));
                            }
                        }

                        @Override
                        public void onStart() {
                            dialog = ProgressDialog.show(activity,
                                    "", activity.getString(R.string.Loading));
                        }
                    });
                    break;
                default:
                    break;
            }
        });
        // Returning true consumes the long press once the menu is shown.
        return true;
    }

    /**
     * Launch helper. The source view must already be laid out, because its screen position and
     * size become the zoom origin.
     */
    public static void start(Activity context, View srcView, List<ImageItem> imageList, boolean isGroup) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_IMAGE_LIST, (ArrayList<? extends Parcelable>) imageList);
        intent.putExtra(EXTRA_INDEX, 0);
        intent.putExtra(EXTRA_IS_GROUP, isGroup);
        int[] pos = new int[2];
        srcView.getLocationOnScreen(pos);
        intent.putExtra("left", pos[0]);
        intent.putExtra("top", pos[1]);
        intent.putExtra("width", srcView.getWidth());
        intent.putExtra("height", srcView.getHeight());
        context.startActivity(intent);
        // Disables the window transition, so only the zoom animation is seen.
        context.overridePendingTransition(0, 0);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports the leftmost visible page here. While swiping forward, currentIndex
        // therefore keeps the old page until the new one reaches the left edge.
        this.currentIndex = position;
    }

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Maps orientation codes to pager rotation: 1 gives 0, 0 gives 90, 9 gives 180 and any other
     * value gives 270 degrees. It then resizes the pager for the new angle.
     */
    @Override
    public final void onOrientationChange(int orientation) {
        final float target;
        if (orientation == 1) {
            target = 0;
        } else if (orientation == 0) {
            target = 90;
        } else if (orientation == 9) {
            target = 180;
        } else {
            target = 270;
        }

        final float current = viewPager.getRotation();
        // Width and height are read before the rotation is applied, from the pager's current size.
        final int width = viewPager.getWidth();
        final int height = viewPager.getHeight();

        viewPager.setRotation(target);

        final ViewGroup.LayoutParams params = viewPager.getLayoutParams();

        // Swap the width/height if this is a 90 or 270 degree swap
        boolean swap = Math.abs(target - current) != 0 && Math.abs(target - current) !=  180;
        // From 0 to 90 the difference is 90, so width and height swap. From 90 to 270 it is 180
        // and they stay. From 270 to 0 it is 270 and they swap.
        params.width = swap ? height : width;
        params.height = swap ? width : height;

        viewPager.setLayoutParams(params);
    }

    /**
     * Delayed-message handler built on WeakHandler. Any message whose obj is a View makes that
     * view visible, which is how a spinner appears after its 1500 ms delay.
     */
    private static final class ShowViewHandler extends WeakHandler {
        public ShowViewHandler(ImagePreviewActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, Object activity) {
            if (msg.obj instanceof View) {
                ((View) msg.obj).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Parcelable description of one previewable image. expireTime is compared with the current
     * time in seconds and counts only when positive.
     */
    public static final class ImageItem implements Parcelable {
        public String thumbnailUrl;
        public String filePath;
        public int width;
        public int height;
        public String remoteUrl;
        public long expireTime;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match the Parcel constructor below exactly, so a new field has to
         * be added to both at the same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.thumbnailUrl);
            dest.writeString(this.filePath);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.remoteUrl);
            dest.writeLong(this.expireTime);
        }

        public ImageItem() {
        }

        protected ImageItem(Parcel in) {
            this.thumbnailUrl = in.readString();
            this.filePath = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
            this.remoteUrl = in.readString();
            this.expireTime = in.readLong();
        }

        /**
         * Creator that the platform uses to rebuild items when the list is read back from the
         * intent.
         */
        public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
            @Override
            public ImageItem createFromParcel(Parcel source) {
                return new ImageItem(source);
            }

            @Override
            public ImageItem[] newArray(int size) {
                return new ImageItem[size];
            }
        };
    }
}
