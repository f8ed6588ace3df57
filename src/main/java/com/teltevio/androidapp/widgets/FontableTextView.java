package com.teltevio.androidapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose typeface the code sets from the font cache.
 */
public class FontableTextView extends TextView {

  public FontableTextView(Context context) {
    super(context);
  }

  /**
   * Layout inflation goes through this two-argument constructor; the others serve code that builds
   * the view directly.
   */
  public FontableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FontableTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
