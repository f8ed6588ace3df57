package com.teltevio.androidapp.tasks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads a picture scaled down to a thumbnail size in the background and shows it in an ImageView.
 */
public class PictureLoadTask extends BackgroundTask<Void, Void, Bitmap> {

  private final Uri uri;
  private final ImageView imageView;
  private final int width;
  private final int height;

  /**
   * Width and height are the maximum size handed to BitmapLoader.loadScaledBitmap.
   */
  public PictureLoadTask(Uri uri, ImageView imageView, int width, int height) {
    this.uri = uri;
    this.imageView = imageView;
    this.width = width;
    this.height = height;
  }

  @Override
  protected Bitmap runInBackground(Void... params) throws Exception {
    // The pictures stored by the app have a plain path for Uri.
    Uri source = uri.getScheme() == null ? Uri.fromFile(new File(uri.getPath())) : uri;
    // The ImageView's context supplies the content resolver that opens the picture.
    return BitmapLoader.loadScaledBitmap(imageView.getContext(), source, width, height);
  }

  @Override
  protected void onResult(Bitmap bitmap) {
    // Not called when loading threw; that error is then only logged by BackgroundTask.
    imageView.setImageBitmap(bitmap);
  }
}
