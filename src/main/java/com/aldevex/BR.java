/*
 * Constant int ids, one per data-binding layout variable or bindable property, numbered from 1 in
 * alphabetical order of name; binding code passes them to say which value changed.
 */
package com.aldevex;

/**
 * Ids of the data-binding variables and bindable properties; 0 (_all, which the bindings also read as all)
 * stands for every property.
 */
public class BR {
  public static final int _all = 0;

  /**
   * An alias of _all, not a separate property; both are 0.
   */
  public static final int all = _all;

  public static final int action = 1;

  public static final int clickAction = 2;

  public static final int clickHandler = 3;

  public static final int data = 4;

  public static final int eventCallback = 5;

  public static final int eventItem = 6;

  public static final int feedItems = 7;

  public static final int handler = 8;

  public static final int iconItem = 9;

  public static final int item = 10;

  public static final int listener = 11;

  public static final int loading = 12;

  public static final int viewModel = 13;
}
