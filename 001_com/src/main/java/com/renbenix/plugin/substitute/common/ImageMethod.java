package com.renbenix.plugin.substitute.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.face2face.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Picasso loads of album pictures and service photos into image views.
 */
public class ImageMethod {

    public static void loadByPicasso(Context context, String url, ImageView view) {
        Picasso.with(context).load(url).into(view);
    }

    /** Loads at most screen-sized, keeping the aspect ratio. */
    public static void loadByPicassoResize(Context context, String url, ImageView view) {
        int size = Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        Picasso.with(context).load(url).resize(size, size).centerInside().onlyScaleDown().into(view);
    }

    public static void loadByPicassoResize256(Context context, String url, ImageView view) {
        Picasso.with(context).load(url).resize(256, 256).centerInside().onlyScaleDown().into(view);
    }

    /** Customer-service photo, 256 px, with the default photo while loading or on error. */
    public static void loadKFResize256(Context context, String url, ImageView view) {
        Picasso.with(context).load(url).resize(256, 256).centerInside().onlyScaleDown()
                .placeholder(R.drawable.pic_default_photo).error(R.drawable.pic_default_photo).into(view);
    }

    /** Blurred copy of the picture, used as a background. */
    public static void loadByblurPicasso(Context context, String url, ImageView view) {
        Picasso.with(context).load(url).transform(BLUR).into(view);
    }

    /** Blurs by shrinking to 1/16 and scaling back up with filtering. */
    private static final Transformation BLUR = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int w = source.getWidth(), h = source.getHeight();
            Bitmap small = Bitmap.createScaledBitmap(source, Math.max(w / 16, 1), Math.max(h / 16, 1), true);
            Bitmap result = Bitmap.createScaledBitmap(small, w, h, true);
            if (small != result) {
                small.recycle();
            }
            if (source != result) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            return "blur16";
        }
    };
}
