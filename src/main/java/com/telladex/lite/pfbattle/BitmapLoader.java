package com.telladex.lite.pfbattle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows a picture file in an image view, decoded no larger than needed and scaled so that its
 * longer side is the given size in pixels.
 */
final class BitmapLoader {
  final void display(String path, ImageView view, int sizePx, Context context) {
    // Read the bounds first, to decode with the largest power-of-two reduction that keeps the size.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    int sample = 1;
    // Doubles while both sides stay at least sizePx. For example, 4000x3000 at sizePx 500 stops at
    // 4 and decodes about 1000x750.
    while (options.outWidth / (sample * 2) >= sizePx && options.outHeight / (sample * 2) >= sizePx) {
      sample *= 2;
    }
    options.inJustDecodeBounds = false;
    options.inSampleSize = sample;
    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
    // An unreadable file leaves the view empty.
    if (bitmap != null) {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      // The longer side becomes exactly sizePx, so 1000x750 at 500 gives 500x375. Division rounds
      // down, and max(1, ...) keeps each side at least one pixel.
      int longer = Math.max(width, height);
      bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, width * sizePx / longer),
          Math.max(1, height * sizePx / longer), true);
    }
    view.setImageBitmap(bitmap);
  }
}
