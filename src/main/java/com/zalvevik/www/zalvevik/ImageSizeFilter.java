/*
 * Rejects images in the Matisse picker that are narrower or lower than a minimum, or larger than a
 * byte limit. It answers a reason string to reject an image, or null to keep it. The image is
 * opened twice through the content resolver: first to decode only its bounds, then to stream it
 * and count its bytes.
 */
package com.zalvevik.www.zalvevik;

import android.content.Context;
import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.zhihu.matisse.filter.Filter;

import java.io.InputStream;

public class ImageSizeFilter extends Filter {

    private final int minWidth;
    private final int minHeight;
    private final int maxSize;

    public ImageSizeFilter(int minWidth, int minHeight, int maxSize) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSize;
    }

    @Override
    public String filter(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels; if decoding
        // fails they are -1, so with positive minimums the image is rejected as too small.
        options.inJustDecodeBounds = true;
        long size = 0;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return "无法读取图片";
        }
        if (options.outWidth < minWidth || options.outHeight < minHeight) {
            return "图片尺寸过小";
        }
        try (InputStream in = resolver.openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            // Counting stops as soon as size passes maxSize, so a large file is never read to its
            // end; with a 4 MiB limit, reading stops after the first 8 KiB chunk that crosses it.
            while (size <= maxSize && (read = in.read(buffer)) > 0) {
                size += read;
            }
        } catch (Exception e) {
            return "无法读取图片";
        }
        return size > maxSize ? "图片过大" : null;
    }
}
