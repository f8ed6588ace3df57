package com.teltevio.androidapp;

/**
 * The styleable attribute arrays of the custom views.
 */
public class Styleables {

  public static class FlowLayoutStyleable {
    public static final int[] FlowLayout = R.styleable.FlowLayout;
    public static final int[] FlowLayout_LayoutParams = R.styleable.FlowLayout_LayoutParams;
  }
}
