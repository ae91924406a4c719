package com.galvanor.search.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Builds map marker images.
 */
public class MapUtil {
    /** Size of the pin's label, in dp. */
    private static final float PIN_TEXT_SIZE_DP = 12;
    /** Where the label's center sits, as a share of the pin's height: in the round head. */
    private static final float PIN_TEXT_CENTER = 0.4f;

    /**
     * Returns the pin with the text drawn in white, centered across the pin's head, for example a
     * result number.
     */
    public static Drawable createMapPinWithText(Context context, Drawable pin, String text) {
        Bitmap pinBitmap = drawableToBitmap(pin);
        Bitmap bitmap = pinBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(PIN_TEXT_SIZE_DP * context.getResources().getDisplayMetrics().density);

        // The baseline goes half the text's height below the wanted center.
        float textCenterY = bitmap.getHeight() * PIN_TEXT_CENTER;
        float baseline = textCenterY - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, bitmap.getWidth() / 2f, baseline, paint);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * A BitmapDrawable's own bitmap, or the drawable drawn at its intrinsic size (at least 1x1).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
