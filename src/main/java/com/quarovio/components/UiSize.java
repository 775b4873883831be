package com.quarovio.components;

/**
 * Small constants for the startup UI scale selector.
 */
public final class UiSize {

   /**
    * Same values as the UiStyle constants, so either can be passed to UiStyle.init.
    */
   public static final int UI_SMALL = UiStyle.UI_SMALL;
   public static final int UI_MEDIUM = UiStyle.UI_MEDIUM;
   public static final int UI_LARGE = UiStyle.UI_LARGE;

   private UiSize() {
   }
}
