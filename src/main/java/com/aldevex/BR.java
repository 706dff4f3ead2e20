package com.aldevex;

/**
 * Ids of the data-binding variables and bindable properties; 0 (_all) stands for every property.
 */
public class BR {
  public static final int _all = 0;

  public static final int action = 1;

  public static final int all = 2;

  public static final int clickAction = 3;

  public static final int clickHandler = 4;

  public static final int data = 5;

  public static final int eventCallback = 6;

  public static final int eventItem = 7;

  public static final int feedItems = 8;

  public static final int handler = 9;

  public static final int iconItem = 10;

  public static final int item = 11;

  public static final int listener = 12;

  public static final int loading = 13;

  public static final int viewModel = 14;
}
