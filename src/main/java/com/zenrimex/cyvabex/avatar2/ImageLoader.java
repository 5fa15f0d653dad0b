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

import c.ab;
import c.d_2;
import c.w;

import com.zenrimex.cyvabex.JApplication;
import com.zenrimex.cyvabex.avatar.MediaAdapter;
import com.zenrimex.cyvabex.avatar.MediaPaths;
import com.zenrimex.cyvabex.transform.CropCircleTransformation;
import com.zenrimex.cyvabex.util.DensityUtil;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapUtils;
import com.cyvabex.view.AvatarColorHelper;
import com.k.a.aa;
import com.k.a.e;
import com.k.a.r;
import com.k.a.z;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton holding the memory cache, an 80 MiB disk cache, and an HTTP client that
 * passes responses through CacheControlInterceptor.
 */
public final class ImageLoader {

    /**
     * Shared by every getCachedBitmap call and emptied after each key is built.
     */
    private static final StringBuilder keyBuilder = new StringBuilder();

    public BitmapLruCache memoryCache;
    public w httpClient;
    public c.c_2 diskCache;
    private static volatile ImageLoader instance;

    private ImageLoader(Context context) {
        memoryCache = new BitmapLruCache(context);
        // 80 * 1024 * 1024 = 83,886,080 bytes, stored in the app's cache directory.
        diskCache = new c.c_2(context.getCacheDir(), 80 * 1024 * 1024);
        httpClient = new w.a_2()
                .a(diskCache)
                .b(CacheControlInterceptor.getInstance())
                .a();
    }

    /**
     * Created on first use with the application instance, so callers need no context. Synchronized
     * so at most one instance is built.
     */
    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader(JApplication.instance);
        }
        return instance;
    }

    /**
     * Builds the memory-cache key and returns the cache's entry for it. The first line is
     * request.f, else request.d as text, else request.e_3. Then come rotation, resize, crop mode
     * and one line per transformation, each ending in '\n'. For example, a rotation of 90 adds
     * "rotation:90\n". Any change to this text produces different keys.
     */
    public Bitmap getCachedBitmap(z request) {
        final BitmapLruCache cache = memoryCache;
        final StringBuilder builder = keyBuilder;

        if (request.f != null) {
            // Reserves 50 characters beyond the first part for the lines appended after it.
            builder.ensureCapacity(50 + request.f.length());
            builder.append(request.f);
        } else if (request.d != null) {
            String uri = request.d.toString();
            builder.ensureCapacity(50 + uri.length());
            builder.append(uri);
        } else {
            builder.ensureCapacity(50);
            builder.append(request.e_3);
        }
        builder.append('\n');

        if (request.n != 0) {
            builder.append("rotation:").append(request.n);
            if (request.q) {
                // Only when request.q is set are o and p appended, as "@" o "x" p.
                builder.append('@').append(request.o).append('x').append(request.p);
            }
            builder.append('\n');
        }
        if (request.c()) {
            builder.append("resize:").append(request.h).append('x').append(request.i);
            builder.append('\n');
        }
        if (request.j) {
            builder.append("centerCrop:").append(request.k).append('\n');
        } else if (request.l) {
            builder.append("centerInside\n");
        }

        if (request.g != null) {
            final int size = request.g.size();
            for (int i = 0; i < size; i++) {
                builder.append(request.g.get(i).a());
                builder.append('\n');
            }
        }

        String key = builder.toString();
        // Emptied before the lookup so the next call starts from a blank builder.
        builder.setLength(0);
        return cache.get(key);
    }

    // Executes a request for the uri with the d_2.b cache control and reports whether it succeeded.
    public static boolean isRemoteAvailable(String uri) {
        ab rsp = null;
        try {
            c.z request = new c.z.a_2()
                    .a(d_2.b)
                    .a(uri)
                    .a();
            rsp = getInstance().httpClient.a(request).b();
            return rsp.b();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Once a response exists it is closed on every path, including the successful return.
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
     * @param callback {@see com.k.a.e}
     */
    public static void loadMedia(Context context, File remoteFile, int width, int height,
                                 File localFile, String uri, ImageView target, e callback) {
        loadMediaWithFallback(context, remoteFile, width, height, localFile, uri, true, target, callback);
    }

    /**
     * @param hasLoadingFailedPlaceHolder set a failure placeholder when loading remoteFile
     */
    public static void loadMediaWithFallback(Context context,
                                             File remoteFile, int width, int height, File localFile, String uri,boolean hasLoadingFailedPlaceHolder,
                                             ImageView target,
                                             e callback) {
        // The normalized uri is tried first. When it is reachable, it loads at screen size and
        // neither fallback is used.
        if (!TextUtils.isEmpty(uri) && ImageLoader.getInstance().isRemoteAvailable(normalizeUrl(uri))) {
            com.k.a.w.a(context).a(normalizeUrl(uri)).a(JApplication.instance.screenWidth, JApplication.instance.screenHeight).d().c().a(target, callback);
            return;
        }
        // A local file is used only if it is non-empty. Its cached bitmap at thumbnailSize square
        // serves as the placeholder.
        if (localFile != null && localFile.length() > 0) {
            com.k.a.w.a(context).a(localFile)
                    .a(new BitmapDrawable(context.getResources(),
                            ImageLoader.getInstance().getCachedBitmap(new z.a_2(Uri.fromFile(localFile)).a(MediaAdapter.thumbnailSize, MediaAdapter.thumbnailSize).b().d())))
                    .a(JApplication.instance.screenWidth, JApplication.instance.screenHeight).d().c()
                    .a(target, callback);
        }
        else {
            // Last resort: remoteFile at the requested size. The failure image is set only when
            // hasLoadingFailedPlaceHolder is true.
            aa requestCreator = com.k.a.w.a(context).a(remoteFile).a(width, height);
            if(hasLoadingFailedPlaceHolder){
                requestCreator.b(R.drawable.ic_im_thumbnail_failed);
            }
            requestCreator.a(target, callback);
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
     * @param callback {@see com.k.a.e}
     */
    public static void loadThumbnail(Context context, String uri, File thumbnailFile, String targetPath, int w, int h, ImageView target, e callback) {
        // Both branches use a placeholder looked up under targetPath at the size from computeSize.
        int[] thumbSize = computeSize(w, h);
        if (thumbnailFile != null && thumbnailFile.length() > 0) {
            com.k.a.w.a(context).a(thumbnailFile)
                    .a(new BitmapDrawable(context.getResources(),
                            ImageLoader.getInstance().getCachedBitmap(new z.a_2(Uri.fromFile(new File(targetPath))).a(thumbSize[0], thumbSize[1]).d())))
                    .a(JApplication.instance.screenWidth, JApplication.instance.screenHeight).d().c().a(target, callback);
        } else {
            com.k.a.w.a(context).a(normalizeUrl(uri))
                    .a(new BitmapDrawable(context.getResources(),
                            ImageLoader.getInstance().getCachedBitmap(new z.a_2(Uri.fromFile(new File(targetPath))).a(thumbSize[0], thumbSize[1]).d())))
                    .a(JApplication.instance.screenWidth, JApplication.instance.screenHeight).d().c().a(target, callback);
        }
    }

    /**
     *
     * @param uri remote download url
     * @param target local file, reported directly when it is not empty
     * @param callback notified on start and with the saved path, or null on failure
     */
    public static void downloadToFile(final String uri, final File target, final LoadCallback callback) {
        // A non-empty target is reported at once, without onStart. Otherwise onStart runs first,
        // the download is saved to a new cache path rather than to target, and onComplete receives
        // that path.
        if (target.length() > 0) {
            callback.onComplete(target.getAbsolutePath());
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String cachePath = MediaPaths.newCacheImagePath();
                    try {
                        Bitmap bitmap = com.k.a.w.a(JApplication.instance).a(normalizeUrl(uri)).e();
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
     * Prefers an existing, non-empty avatar file; otherwise loads the normalized uri. Both paths
     * show placeHolder and crop to a circle at AvatarView.DEFAULT_SIZE.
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
            com.k.a.w.a(context).a(localImage).a(placeHolder).a(new CropCircleTransformation()).a(AvatarView.DEFAULT_SIZE, AvatarView.DEFAULT_SIZE)
                    .a(target);
        } else {
            com.k.a.w.a(context).a(normalizeUrl(uri)).a(placeHolder).a(new CropCircleTransformation()).a(AvatarView.DEFAULT_SIZE, AvatarView.DEFAULT_SIZE)
                    .a(target);
        }
    }

    public static void loadResource(Context context, int resId, ImageView target) {
        com.k.a.w.a(context).a(resId).a(resId).a(new CropCircleTransformation()).a(AvatarView.DEFAULT_SIZE, AvatarView.DEFAULT_SIZE).a(target);
    }

    /**
     * Without a usable local file, textView gets the text and a colour derived from it when uri is
     * empty or unreachable. The load into target starts in either case.
     */
    public static void loadAvatarOrText(Context context, String uri, String avatarFile, String txtUsedForHash, ImageView target, TextView textView) {


        File localImage = null;
        if (!TextUtils.isEmpty(avatarFile)) {
            File file = new File(avatarFile);
            if (file.exists() && file.length() > 0) {
                localImage = file;
            }
        }
        if (localImage != null) {
            com.k.a.w.a(context).a(localImage).a(target);
        } else {
            String normalizeUrl = normalizeUrl(uri);

            if (TextUtils.isEmpty(uri) || !ImageLoader.getInstance().isRemoteAvailable(normalizeUrl)) {
                textView.setText(txtUsedForHash);
                String key = AvatarColorHelper.pickColorKey(txtUsedForHash);
                textView.setBackgroundColor(AvatarColorHelper.colorFor(textView.getResources(), key));
            }
            com.k.a.w.a(context).a(normalizeUrl).a(target);
        }
    }

    public static void loadLocalImage(Context context, String originPath, String thumbPath, int width, int height, ImageView target) {
        aa requestCreator = com.k.a.w.a(target.getContext()).a(new File(originPath)).a(r.NO_CACHE, r.NO_STORE);
        // The placeholder is the cached bitmap for thumbPath when given, else for originPath when
        // both sizes are positive; otherwise none is set.
        if (!TextUtils.isEmpty(thumbPath)) {
            requestCreator.a(new BitmapDrawable(context.getResources(),
                    getInstance().getCachedBitmap(new z.a_2(Uri.fromFile(new File(thumbPath))).a(width, height).d())));
        } else if (width > 0 && height > 0) {
            requestCreator.a(new BitmapDrawable(context.getResources(),
                    getInstance().getCachedBitmap(new z.a_2(Uri.fromFile(new File(originPath))).a(width, height).b().d())));
        }
        requestCreator.a(JApplication.instance.screenWidth, JApplication.instance.screenHeight).d().c().c(com.k.a.w.e.c).a(target);
    }

    // Scales the size, keeping its ratio, so that it lies between minLen and maxLen.
    public static int[] computeSize(int w, int h) {
        // A zero in either dimension falls back to 104 x 140 dp.
        if (w == 0 || h == 0) {
            w = DensityUtil.dpToPx(104.0F);
            h = DensityUtil.dpToPx(140.0F);
        }
        int maxLen = DensityUtil.dpToPx(140.0F);
        int minLen = DensityUtil.dpToPx(52.0F);

        // The grow step runs first. Because `w *= scale` assigns back to an int, results truncate
        // toward zero.
        if (w < minLen || h < minLen) {
            float scale1 = minLen * 1.f / w;
            float scale2 = minLen * 1.f / h;
            float scale = Math.max(scale1, scale2);
            w *= scale;
            h *= scale;
        }

        // The shrink step runs last, so for extreme ratios it wins and one side can end below
        // minLen. In dp, 26 x 300 becomes 52 x 600, then 12 x 140.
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

        if (TextUtils.isEmpty(uri)) {
            uri = "http://123";
        }

        return uri.trim();
    }

    public interface LoadCallback {
        void onStart();
        void onComplete(String path);
    }

}
