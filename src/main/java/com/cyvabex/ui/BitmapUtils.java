/*
 * Shrinks, rotates and encodes bitmaps so that written images fit a pixel box and a byte budget.
 * File decoding goes through decodeFileSafely with an inSampleSize from calculateInSampleSize.
 * rotateBitmap then applies an angle from readExifRotation or from the caller, and a Matrix scale
 * trims the result to the exact box. The size-limited writers re-encode at falling quality until
 * the bytes fit, and write the file once at the end. rotateBitmap and saveThumbnail recycle the
 * bitmap they are handed, so the caller gives up that bitmap.
 */
package com.cyvabex.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class BitmapUtils {

    /**
     * Errors while writing are only printed, so the caller gets no signal that the file was not
     * written.
     */
    public static void saveJpeg(Bitmap bitmap, String filePath,
                                int quality) {
        BufferedOutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(filePath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shrinks src until its JPEG encoding is at most 20 KiB, the fixed bound in the loop, then
     * saves that version with saveJpeg. maxSize only seeds the first size estimate, and maxQuality
     * is the starting quality. src itself is not recycled here.
     */
    public static void compressToLimit(Bitmap src, String filePath,
                                       int maxQuality, long maxSize) {
        Bitmap bmp = src;
        int quality = maxQuality;
        long size = maxSize;
        while (true) {
            // Lower the quality first while the size is close to the limit, otherwise scale down
            if (!(size / (20 * 1024.0) > 1.5) && quality > 40) {
                quality -= 20;
            } else {
                int scaleLevel = 2;
                if (size > (20 * 1024)) {
                    // Picks a power-of-two divisor of at least the square root of the size ratio,
                    // since area falls with the square of the side. 100 KiB gives ratio 5 and
                    // ceil(sqrt 5) = 3, so scaleLevel doubles from 2 to 4. At or under 20 KiB the
                    // divisor stays 2.
                    int levelSq = (int) Math.ceil(Math.sqrt(size
                            / (20 * 1024.0)));
                    while (scaleLevel < levelSq) {
                        scaleLevel <<= 1;
                    }
                }
                Matrix mat = new Matrix();
                mat.setScale(1f / scaleLevel, 1f / scaleLevel);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                        bmp.getHeight(), mat, true);
            }
            // Encodes into a byte counter, not a buffer, so each trial keeps only its size.
            CountingOutputStream cos = new CountingOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, cos);
            // The version that fits is encoded again at the quality that was measured.
            if (cos.size <= (20 * 1024)) {
                saveJpeg(bmp, filePath, quality);
                return;
            }
            size = cos.size;
        }
    }

    /**
     * 将小于指定像素宽高和指定文件大小的图片按比例缩小或copy到外部文件，
     * 如果指定的宽度或高度大于原图尺寸，则用原图尺寸。
     *
     * @param maxWidth  宽度上限
     * @param maxHeight 高度上限
     * @param maxByte   文件大小上限
     */
    public static void scaleAndCompressFile(File fincoming, int rotateOffset, int oriWidth,
                                            int oriHeight, File outgoing, int maxWidth,
                                            int maxHeight, long maxByte) throws Exception {
        Bitmap bitmap = null;
        try {
            // The fit ratio is capped at 1, so images are never enlarged. For example, 4000x3000
            // into a 1280x1280 box gives min(0.32, 0.43) = 0.32, and the box below becomes
            // 1280x960.
            float scaleWidthLimit = Math.min(1f * maxWidth / oriWidth, 1f * maxHeight / oriHeight);
            float scaleLimit = scaleWidthLimit > 1 ? 1f : scaleWidthLimit;

            maxHeight = (int) (scaleLimit * oriHeight);
            maxWidth = (int) (scaleLimit * oriWidth);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // For 4000x3000 toward 1280x960 this is 2, so roughly 2000x1500 pixels are decoded
            // instead of the full image.
            opts.inSampleSize = calculateInSampleSize(oriWidth, oriHeight, maxWidth,
                    maxHeight);
            opts.inJustDecodeBounds = false;

            Bitmap tmpBitmap = decodeFileSafely(fincoming.getAbsolutePath(), opts);

            // rotateBitmap may recycle its input, so only its return value is used from here on.
            tmpBitmap = rotateBitmap(tmpBitmap, rotateOffset);
            bitmap = tmpBitmap;

            // The decode stays at or above the box, so an exact Matrix scale finishes the fit:
            // 2000x1500 by 0.64 gives 1280x960. The decoded bitmap is recycled because only the
            // scaled copy is kept.
            if (tmpBitmap.getWidth() > maxWidth || tmpBitmap.getHeight() > maxHeight) {

                float scaleLimit1 = Math.min(1f * maxWidth / tmpBitmap.getWidth(), 1f
                        * maxHeight / tmpBitmap.getHeight());
                Matrix matrix = new Matrix();
                matrix.setScale(scaleLimit1, scaleLimit1);
                bitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(),
                        tmpBitmap.getHeight(), matrix, true);
                tmpBitmap.recycle();
            }

            Bitmap.CompressFormat format;
            // Any name not ending in .png, in any case, is encoded as JPEG.
            if (outgoing.getName().toUpperCase().endsWith(".PNG")) {
                format = Bitmap.CompressFormat.PNG;
            } else {
                format = Bitmap.CompressFormat.JPEG;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(format, quality, bos);

            // Quality steps down by 10 to 10, then by 3 through 7, 4 and 1. The last encoding is
            // written even if it is still over maxByte. For PNG, Bitmap.compress ignores quality,
            // so the size does not change between passes.
            while (bos.toByteArray().length > maxByte && quality > 1) {
                bos.reset();
                if (quality > 10) {
                    quality -= 10;
                } else {
                    quality -= 3;
                }
                bitmap.compress(format, quality, bos);
            }

            // Write bos to the given file
            FileOutputStream fos = new FileOutputStream(outgoing);
            try {
                fos.write(bos.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Writes a thumbnail of oriBitmap that fits 140x140 pixels and about 5 KiB, using the same
     * scaling and quality steps as scaleAndCompressFile. On return oriBitmap has been recycled
     * whether or not scaling ran, so callers must not draw it afterwards.
     */
    public static void saveThumbnail(Bitmap oriBitmap, int oriWidth, int oriHeight,
                                     File outgoing) {
        Bitmap bitmap = null;
        try {
            float scaleWidthLimit = Math.min(140f / oriWidth, 140f / oriHeight);
            float scaleLimit = scaleWidthLimit > 1 ? 1f : scaleWidthLimit;

            int maxHeight = (int) (scaleLimit * oriHeight);
            int maxWidth = (int) (scaleLimit * oriWidth);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = calculateInSampleSize(oriWidth, oriHeight, maxWidth,
                    maxHeight);
            opts.inJustDecodeBounds = false;

            // An offset of 0 returns the same object, so bitmap starts as the caller's oriBitmap.
            Bitmap tmpBitmap = rotateBitmap(oriBitmap, 0);
            bitmap = tmpBitmap;

            if (tmpBitmap.getWidth() > maxWidth || tmpBitmap.getHeight() > maxHeight) {

                float scaleLimit1 = Math.min((maxWidth * 1f / tmpBitmap.getWidth()), 1f
                        * maxHeight / tmpBitmap.getHeight());
                Matrix matrix = new Matrix();
                matrix.setScale(scaleLimit1, scaleLimit1);
                bitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(),
                        tmpBitmap.getHeight(), matrix, true);
                tmpBitmap.recycle();
            }

            Bitmap.CompressFormat format;
            if (outgoing.getName().toUpperCase().endsWith(".PNG")) {
                format = Bitmap.CompressFormat.PNG;
            } else {
                format = Bitmap.CompressFormat.JPEG;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int quality = 100;
            bitmap.compress(format, quality, bos);

            while (bos.toByteArray().length > 5 * 1024 && quality > 1) {
                bos.reset();
                if (quality > 10) {
                    quality -= 10;
                } else {
                    quality -= 3;
                }
                bitmap.compress(format, quality, bos);
            }

            // Write bos to the given file
            FileOutputStream fos = new FileOutputStream(outgoing);
            try {
                fos.write(bos.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Decodes in RGB_565 with subsampling, rotates the bitmap upright by its Exif orientation, and
     * returns null if decoding fails. maxSize must be nonzero because it divides a side.
     */
    public static Bitmap loadScaledBitmap(String path, int maxSize) {
        int[] oriSize = getImageSize(path);
        // Uses integer division: 4000 px wide with maxSize 1024 gives 3, which the decoder rounds
        // down to the power of two 2.
        int sampleSize = oriSize[0] / maxSize;

        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // parseInt throws when the tag is missing, and the catch then leaves rotate at 0.
            rotate = Integer
                    .parseInt(exif
                            .getAttribute(ExifInterface.TAG_ORIENTATION));
            // Exif values 6 and 8 are ROTATE_90 and ROTATE_270, where the stored height becomes
            // the displayed width.
            if (rotate == 6 || rotate == 8) {
                sampleSize = oriSize[1] / maxSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (sampleSize > 1) {
            options.inSampleSize = sampleSize;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = decodeFileSafely(path, options);
        if (bitmap == null) {
            return null;
        }

        // rotate still holds the raw Exif value here. Only 3, 6 and 8 set a rotation; any other
        // nonzero value leaves an identity matrix.
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            switch (rotate) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(270);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
            }
            try {
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                // createBitmap can return its source unchanged, so the source is recycled only
                // when a distinct copy was made.
                if (bitmap != rotatedBitmap) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = rotatedBitmap;
                }
            } catch (OutOfMemoryError ex) {
                // ignore
            }
        }

        return bitmap;
    }

    /**
     * If decodeFile throws OutOfMemoryError, decoding is retried once through a file descriptor
     * with a 5 MiB temporary buffer. The retry changes the caller's opts in place. Returns null
     * when decoding fails or the file cannot be opened.
     */
    public static Bitmap decodeFileSafely(String pathName,
                                          BitmapFactory.Options opts) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(pathName, opts);
        } catch (OutOfMemoryError e) {
            opts.inDither = false; // important
            opts.inPurgeable = true; // important
            opts.inTempStorage = new byte[5 * 1024 * 1024];
            opts.inJustDecodeBounds = false;
            File file = null;
            FileInputStream fis = null;
            try {
                file = new File(pathName);
                fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(),
                        null, opts);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Maps the Exif orientation to 90, 180 or 270 degrees for rotateBitmap. Normal, mirrored,
     * missing or unreadable values all give 0.
     */
    public static int readExifRotation(String filepath) {
        int rotateOffset = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateOffset = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateOffset = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateOffset = 90;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotateOffset;
    }

    /**
     * createBitmap sizes the output to the rotated bounds, so 90 and 270 swap width and height. On
     * success the input is recycled. On OutOfMemoryError the input is returned unrotated. Any
     * other failure recycles the input and rethrows.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateOffset) {
        if (bitmap == null || rotateOffset == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotateOffset, bitmap.getWidth() / 2f,
                bitmap.getHeight() / 2f);
        Bitmap rotatedBitmap;
        try {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The same object means no copy was made, and recycling it would destroy the result.
            if (rotatedBitmap == bitmap) {
                return bitmap;
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            return bitmap;
        } catch (Throwable ex) {
            bitmap.recycle();
            throw ex;
        }
        bitmap.recycle();
        bitmap = rotatedBitmap;

        return bitmap;
    }

    /**
     * Doubles the factor while half of each original side, divided by it, still meets the request,
     * so the decode is never smaller than requested. For 4000x3000 toward 1280x960 the result is
     * 2.
     */
    public static int calculateInSampleSize(int oriWidth, int oriHeight,
                                            int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (oriHeight > reqHeight || oriWidth > reqWidth) {
            int halfHeight = oriHeight / 2;
            int halfWidth = oriWidth / 2;
            while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Reads only the header, so no pixels are allocated. Returns {width, height} as stored, before
     * any Exif rotation.
     */
    public static int[] getImageSize(String filePath) {
        int[] result = new int[] { 0, 0 };
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        result[0] = opts.outWidth;
        result[1] = opts.outHeight;
        return result;
    }

    /**
     * Counts and discards bytes so compressToLimit can measure an encoding without holding it in
     * memory.
     */
    private static final class CountingOutputStream extends OutputStream {

        long size;

        @Override
        public final void write(int b) {
            this.size++;
        }

        @Override
        public final void write(byte[] buffer, int offset, int length) {
            // The (offset + length) < 0 test catches int overflow of the sum.
            if (offset < 0 || offset > buffer.length || length < 0
                    || (offset + length) > buffer.length || (offset + length) < 0) {
                throw new IndexOutOfBoundsException();
            } else if (length == 0) {
                return;
            }
            this.size += length;
        }
    }
}
