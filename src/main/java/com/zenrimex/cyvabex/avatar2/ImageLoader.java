/*
 * Loads images into views through Picasso and downloads remote images to JPEG files. The source is
 * picked from a cached remote url, a local file, a thumbnail or a fallback file. A lazily created
 * singleton owns a bitmap memory cache and an OkHttp client with an 80 MiB disk cache, and
 * CacheControlInterceptor rewrites that client's network responses. isRemoteAvailable asks the
 * client whether its disk cache can answer a url. getCachedBitmap rebuilds a memory-cache key from
 * a Picasso Request, so an earlier, smaller bitmap can act as placeholder while the full image
 * loads. The loaders here pass every remote url through normalizeUrl before checking or loading
 * it.
 */
package com.zenrimex.cyvabex.avatar2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.avatar.MediaAdapter;
import com.zenrimex.cyvabex.avatar.MediaPaths;
import com.zenrimex.cyvabex.transform.CropCircleTransformation;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapUtils;
import com.cyvabex.view.AvatarColorHelper;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Request;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

public final class ImageLoader {

    /**
     * Every getCachedBitmap call shares this buffer. It is emptied with setLength(0) after each
     * key is built, so each call starts from an empty buffer.
     */
    private static final StringBuilder keyBuilder = new StringBuilder();

    public BitmapLruCache memoryCache;
    public OkHttpClient httpClient;
    public okhttp3.Cache diskCache;
    private static volatile ImageLoader instance;

    /**
     * The interceptor is added as a network interceptor. It therefore rewrites only responses
     * fetched from the network, before they are written to diskCache, and responses read back from
     * the cache keep the rewritten header.
     */
    private ImageLoader(Context context) {
        memoryCache = new BitmapLruCache(context);
        diskCache = new okhttp3.Cache(context.getCacheDir(), 80 * 1024 * 1024);
        httpClient = new OkHttpClient.Builder()
                .cache(diskCache)
                .addNetworkInterceptor(CacheControlInterceptor.getInstance())
                .build();
    }

    /**
     * Creates the instance on the first call from JApplication.instance, which must already be
     * set. The synchronized method makes concurrent first calls share one instance.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader(JApplication.instance);
        }
        return instance;
    }

    /**
     * Builds the memory-cache key and returns the cache's entry for it. The first line is
     * request.stableKey, else request.uri as text, else request.resourceId. Then come rotation, resize, crop mode
     * and one line per transformation, each ending in '\n'. For example, a rotation of 90 adds
     * "rotation:90\n". Any change to this text produces different keys.
     */
    public Bitmap getCachedBitmap(Request request) {
        final BitmapLruCache cache = memoryCache;
        final StringBuilder builder = keyBuilder;

        // The source line prefers stableKey over uri over resourceId. Two requests with the same
        // stableKey therefore share a key even if their uris differ.
        if (request.stableKey != null) {
            builder.ensureCapacity(50 + request.stableKey.length());
            builder.append(request.stableKey);
        } else if (request.uri != null) {
            String uri = request.uri.toString();
            builder.ensureCapacity(50 + uri.length());
            builder.append(uri);
        } else {
            builder.ensureCapacity(50);
            builder.append(request.resourceId);
        }
        builder.append('\n');

        if (request.rotationDegrees != 0) {
            builder.append("rotation:").append(request.rotationDegrees);
            if (request.hasRotationPivot) {
                // Only with a rotation pivot is it appended, as "@" pivotX "x" pivotY.
                builder.append('@').append(request.rotationPivotX).append('x').append(request.rotationPivotY);
            }
            builder.append('\n');
        }
        // A request with a size, for example 96x96, adds "resize:96x96\n". A placeholder is
        // therefore found only when the lookup uses the same size and crop mode as the load that
        // filled the cache.
        if (request.hasSize()) {
            builder.append("resize:").append(request.targetWidth).append('x').append(request.targetHeight);
            builder.append('\n');
        }
        if (request.centerCrop) {
            builder.append("centerCrop\n");
        } else if (request.centerInside) {
            builder.append("centerInside\n");
        }

        // Transformation keys are appended in list order, so the same transformations in a
        // different order give a different key.
        if (request.transformations != null) {
            final int size = request.transformations.size();
            for (int i = 0; i < size; i++) {
                builder.append(request.transformations.get(i).key());
                builder.append('\n');
            }
        }

        String key = builder.toString();
        builder.setLength(0);
        // Returns whatever the cache holds for this exact text. The callers pass the result
        // straight into a BitmapDrawable.
        return cache.get(key);
    }

    // Executes a request for the uri with the FORCE_CACHE cache control and reports whether it succeeded.
    public static boolean isRemoteAvailable(String uri) {
        Response rsp = null;
        try {
            // With FORCE_CACHE, OkHttp answers only from diskCache. When no usable cached response
            // exists, it returns an unsuccessful 504 response instead of using the network, so the
            // result is true only for urls whose successful response is already cached.
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .url(uri)
                    .build();
            // The call runs synchronously on the caller's thread.
            rsp = getInstance().httpClient.newCall(request).execute();
            return rsp.isSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rsp != null) {
                rsp.close();
            }
        }
        return false;
    }

    /**
     * Load a remote resource at first, fallback to a local resource if the remote resource is unavailable.
     *
     * @param remoteFile file loaded when neither uri nor localFile can be used
     * @param width resize width
     * @param height resize height
     * @param localFile local file
     * @param uri resource uri
     * @param target target view
     * @param callback {@see com.squareup.picasso.Callback}
     */
    public static void loadMedia(Context context, File remoteFile, int width, int height,
                                 File localFile, String uri, ImageView target, Callback callback) {
        loadMediaWithFallback(context, remoteFile, width, height, localFile, uri, true, target, callback);
    }

    /**
     * @param hasLoadingFailedPlaceHolder set a failure placeholder when loading remoteFile
     */
    public static void loadMediaWithFallback(Context context,
                                             File remoteFile, int width, int height, File localFile, String uri,boolean hasLoadingFailedPlaceHolder,
                                             ImageView target,
                                             Callback callback) {
        // First choice: a non-empty uri that the disk cache can answer is loaded at screen size.
        // onlyScaleDown leaves smaller images at their own size, and centerInside keeps the aspect
        // ratio.
        if (!TextUtils.isEmpty(uri) && ImageLoader.getInstance().isRemoteAvailable(normalizeUrl(uri))) {
            com.squareup.picasso.Picasso.with(context).load(normalizeUrl(uri)).resize(JApplication.instance.screenWidth, JApplication.instance.screenHeight).onlyScaleDown().centerInside().into(target, callback);
            return;
        }
        // Second choice: a non-empty local file. Its placeholder is the memory-cache entry for the
        // same file at thumbnailSize square with centerInside.
        if (localFile != null && localFile.length() > 0) {
            com.squareup.picasso.Picasso.with(context).load(localFile)
                    .placeholder(new BitmapDrawable(context.getResources(),
                            ImageLoader.getInstance().getCachedBitmap(new Request.Builder(Uri.fromFile(localFile)).resize(MediaAdapter.thumbnailSize, MediaAdapter.thumbnailSize).centerInside().build())))
                    .resize(JApplication.instance.screenWidth, JApplication.instance.screenHeight).onlyScaleDown().centerInside()
                    .into(target, callback);
        }
        else {
            // Last choice: remoteFile at the given width and height. Only this branch sets the
            // failure drawable, and only when the flag is true; loadMedia always passes true.
            RequestCreator requestCreator = com.squareup.picasso.Picasso.with(context).load(remoteFile).resize(width, height);
            if(hasLoadingFailedPlaceHolder){
                requestCreator.error(R.drawable.ic_im_thumbnail_failed);
            }
            requestCreator.into(target, callback);
        }
    }

    /**
     * Load a thumbnail from thumbnailFile at first, fallback to a remote resource if the thumbnail not found.
     *
     * @param uri uri of the resource
     * @param thumbnailFile thumbnail file
     * @param targetPath file whose cached bitmap is used as placeholder
     * @param w thumbnail width
     * @param h thumbnail height
     * @param target target view
     * @param callback {@see com.squareup.picasso.Callback}
     */
    public static void loadThumbnail(Context context, String uri, File thumbnailFile, String targetPath, int w, int h, ImageView target, Callback callback) {
        // thumbSize only shapes the placeholder lookup key for targetPath; the loaded image itself
        // is sized to the screen. Unlike loadMediaWithFallback, the lookup adds no crop mode, so
        // its key differs from one that includes centerInside.
        int[] thumbSize = computeSize(w, h);
        // Both branches use the same placeholder and sizing and differ only in source: the
        // thumbnail file when it is non-empty, otherwise the normalized uri.
        if (thumbnailFile != null && thumbnailFile.length() > 0) {
            com.squareup.picasso.Picasso.with(context).load(thumbnailFile)
                    .placeholder(new BitmapDrawable(context.getResources(),
                            ImageLoader.getInstance().getCachedBitmap(new Request.Builder(Uri.fromFile(new File(targetPath))).resize(thumbSize[0], thumbSize[1]).build())))
                    .resize(JApplication.instance.screenWidth, JApplication.instance.screenHeight).onlyScaleDown().centerInside().into(target, callback);
        } else {
            com.squareup.picasso.Picasso.with(context).load(normalizeUrl(uri))
                    .placeholder(new BitmapDrawable(context.getResources(),
                            ImageLoader.getInstance().getCachedBitmap(new Request.Builder(Uri.fromFile(new File(targetPath))).resize(thumbSize[0], thumbSize[1]).build())))
                    .resize(JApplication.instance.screenWidth, JApplication.instance.screenHeight).onlyScaleDown().centerInside().into(target, callback);
        }
    }

    /**
     *
     * @param uri remote download url
     * @param target local file, reported directly when it is not empty
     * @param callback notified on start and with the saved path, or null on failure
     */
    public static void downloadToFile(final String uri, final File target, final LoadCallback callback) {
        // A non-empty target is reported at once on the caller's thread, and onStart is not called
        // in that case.
        if (target.length() > 0) {
            callback.onComplete(target.getAbsolutePath());
        } else {
            // onPreExecute runs on the main thread and calls onStart. doInBackground downloads and
            // saves the image, then onPostExecute hands the path to onComplete on the main thread.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // The bitmap is saved to a fresh path from MediaPaths, not to target, and that
                    // path is what the callback receives.
                    String cachePath = MediaPaths.newCacheImagePath();
                    try {
                        // Picasso's get() blocks, which is why it runs on the background thread.
                        // An IOException anywhere in this block turns the result into null.
                        Bitmap bitmap = com.squareup.picasso.Picasso.with(JApplication.instance).load(normalizeUrl(uri)).get();
                        BitmapUtils.saveJpeg(bitmap, cachePath, 100);
                    } catch (IOException e) {
                        cachePath = null;
                    }
                    return cachePath;
                }

                @Override
                protected void onPostExecute(String cachePath) {
                    super.onPostExecute(cachePath);
                    callback.onComplete(cachePath);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    callback.onStart();
                }

            }.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * Prefers an existing, non-empty avatarFile and otherwise loads the normalized uri, which is
     * the fixed fallback url when uri is empty. Both sources are cropped to a circle at
     * AvatarView.DEFAULT_SIZE square.
     */
    public static void loadAvatar(Context context, String uri, String avatarFile, Drawable placeHolder, ImageView target) {
        File localImage = null;
        if (!TextUtils.isEmpty(avatarFile)) {
            File file = new File(avatarFile);
            if (file.exists() && file.length() > 0) {
                localImage = file;
            }
        }

        if (localImage != null) {
            com.squareup.picasso.Picasso.with(context).load(localImage).placeholder(placeHolder).transform(new CropCircleTransformation()).resize(AvatarView.DEFAULT_SIZE, AvatarView.DEFAULT_SIZE)
                    .into(target);
        } else {
            com.squareup.picasso.Picasso.with(context).load(normalizeUrl(uri)).placeholder(placeHolder).transform(new CropCircleTransformation()).resize(AvatarView.DEFAULT_SIZE, AvatarView.DEFAULT_SIZE)
                    .into(target);
        }
    }

    /**
     * Loads the normalized url as it is; an empty url loads nothing.
     */
    public static void loadUrl(Context context, String url, ImageView target) {
        if (!TextUtils.isEmpty(url)) {
            com.squareup.picasso.Picasso.with(context).load(normalizeUrl(url)).into(target);
        }
    }

    /**
     * The same resource serves as placeholder and source. Picasso shows placeholders
     * untransformed, so the image appears uncropped until the circle-cropped version arrives.
     */
    public static void loadResource(Context context, int resId, ImageView target) {
        com.squareup.picasso.Picasso.with(context).load(resId).placeholder(resId).transform(new CropCircleTransformation()).resize(AvatarView.DEFAULT_SIZE, AvatarView.DEFAULT_SIZE).into(target);
    }

    public static void loadAvatarOrText(Context context, String uri, String avatarFile, String txtUsedForHash, ImageView target, TextView textView) {


        File localImage = null;
        if (!TextUtils.isEmpty(avatarFile)) {
            File file = new File(avatarFile);
            if (file.exists() && file.length() > 0) {
                localImage = file;
            }
        }
        // A local file is loaded as it is, with no crop or resize.
        if (localImage != null) {
            com.squareup.picasso.Picasso.with(context).load(localImage).into(target);
        } else {
            String normalizeUrl = normalizeUrl(uri);

            // When the uri is empty or not in the disk cache, textView shows the text on a
            // background color picked from that text. The normalized url is still loaded into
            // target either way.
            if (TextUtils.isEmpty(uri) || !ImageLoader.getInstance().isRemoteAvailable(normalizeUrl)) {
                textView.setText(txtUsedForHash);
                String key = AvatarColorHelper.pickColorKey(txtUsedForHash);
                textView.setBackgroundColor(AvatarColorHelper.colorFor(textView.getResources(), key));
            }
            com.squareup.picasso.Picasso.with(context).load(normalizeUrl).into(target);
        }
    }

    public static void loadLocalImage(Context context, String originPath, String thumbPath, int width, int height, ImageView target) {
        // NO_CACHE skips the memory-cache lookup and NO_STORE keeps the decoded original out of
        // the memory cache.
        RequestCreator requestCreator = com.squareup.picasso.Picasso.with(target.getContext()).load(new File(originPath)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        // The placeholder key uses thumbPath, resized only when a dimension is positive. Without
        // thumbPath, the key uses originPath at width x height with centerInside, but only when
        // both are positive. With no thumbPath and a non-positive dimension there is no
        // placeholder.
        if (!TextUtils.isEmpty(thumbPath)) {
            Request.Builder thumbRequest = new Request.Builder(Uri.fromFile(new File(thumbPath)));
            if (width > 0 || height > 0) {
                thumbRequest.resize(width, height);
            }
            requestCreator.placeholder(new BitmapDrawable(context.getResources(),
                    getInstance().getCachedBitmap(thumbRequest.build())));
        } else if (width > 0 && height > 0) {
            requestCreator.placeholder(new BitmapDrawable(context.getResources(),
                    getInstance().getCachedBitmap(new Request.Builder(Uri.fromFile(new File(originPath))).resize(width, height).centerInside().build())));
        }
        requestCreator.resize(JApplication.instance.screenWidth, JApplication.instance.screenHeight).onlyScaleDown().centerInside().priority(com.squareup.picasso.Picasso.Priority.HIGH).into(target);
    }

    // Scales the size, keeping its ratio, so that it lies between minLen and maxLen.
    public static int[] computeSize(int w, int h) {
        // A zero side replaces both sides with DensityUtil.dpToPx of 104 and 140, which also keeps
        // the divisions below from dividing by zero.
        if (w == 0 || h == 0) {
            w = DensityUtil.dpToPx(104.0F);
            h = DensityUtil.dpToPx(140.0F);
        }
        int maxLen = DensityUtil.dpToPx(140.0F);
        int minLen = DensityUtil.dpToPx(52.0F);

        // Example with minLen 52 and maxLen 140, starting from 26x200. Growing uses max(2, 0.26) =
        // 2, giving 52x400. Shrinking then uses min(2.69, 0.35) = 0.35, giving 18x140, because the
        // shrink step runs last and wins.
        if (w < minLen || h < minLen) {
            float scale1 = minLen * 1.f / w;
            float scale2 = minLen * 1.f / h;
            float scale = Math.max(scale1, scale2);
            // The compound assignment truncates the float product toward zero, for example 52 *
            // 0.35f = 18.2 becomes 18.
            w *= scale;
            h *= scale;
        }

        if (w > maxLen || h > maxLen) {
            float scale1 = maxLen * 1.f / w;
            float scale2 = maxLen * 1.f / h;
            float scale = Math.min(scale1, scale2);
            w *= scale;
            h *= scale;
        }

        return new int[]{w, h};
    }

    public static String normalizeUrl(String origin) {
        String uri = origin;

        if (!TextUtils.isEmpty(uri) && (!uri.toLowerCase().startsWith("http") && !uri.toLowerCase().startsWith("file:") && !uri.toLowerCase().startsWith("android.resource:"))) {
            uri = "http://" + uri;
        }

        // Null or empty input becomes a fixed fallback url, so callers always get a non-null
        // string to hand to Picasso.
        if (TextUtils.isEmpty(uri)) {
            uri = "http://123";
        }

        return uri.trim();
    }

    /**
     * onStart is called only when a download actually begins. onComplete receives a file path, or
     * null when loading or saving failed.
     */
    public interface LoadCallback {
        void onStart();
        void onComplete(String path);
    }

}
