/*
 * Reads the image twice: first only its bounds, to pick a power-of-two sample size, then the
 * pixels decoded at that reduced size.
 */
package com.teltevio.androidapp.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Loads a picture scaled down to fit a maximum size.
 */
public class BitmapLoader {

  public static Bitmap loadScaledBitmap(Context context, Uri uri, int maxWidth, int maxHeight) throws Exception {
    ContentResolver resolver = context.getContentResolver();
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    InputStream in = resolver.openInputStream(uri);
    BitmapFactory.decodeStream(in, null, options);
    in.close();
    int sampleSize = 1;
    // Doubles while halving again still meets either limit. For example, 4000x3000 with a 500x500
    // limit gives widths of 2000, 1000 and 500, which all pass, so sampleSize is 8 and the result
    // is 500x375.
    while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
      sampleSize *= 2;
    }
    // New options turn off the bounds-only flag, and the stream is reopened because the first
    // decode consumed it.
    options = new BitmapFactory.Options();
    options.inSampleSize = sampleSize;
    in = resolver.openInputStream(uri);
    try {
      return BitmapFactory.decodeStream(in, null, options);
    } finally {
      in.close();
    }
  }
}
