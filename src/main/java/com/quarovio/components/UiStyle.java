/*
 * Holds the application's fonts and size-dependent layout dimensions for one of three scales,
 * fixed by the first call to init. init creates five plain and five bold SansSerif fonts, then
 * derives a logo font from a bundled font resource, falling back to the extra-large bold font if
 * that fails. Every accessor except logoFont and isInitialized throws IllegalStateException before
 * init, and the width and height getters pick their values from the chosen scale.
 */
package com.quarovio.components;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Centralized visual constants for the Swing UI.
 *
 * <p>The application has three simple size modes:
 * small, medium and large. They are used for both layout sizes
 * and component fonts.</p>
 *
 * <p>Important: the size is initialized at application startup,
 * before any Swing component is created.</p>
 */
public final class UiStyle {

   /**
    * The values init accepts; UiSize exposes the same three numbers.
    */
   public static final int UI_SMALL = 0;
   public static final int UI_MEDIUM = 1;
   public static final int UI_LARGE = 2;

   private static Font fontXSPlain;
   private static Font fontSPlain;
   private static Font fontMPlain;
   private static Font fontLPlain;
   private static Font fontXLPlain;

   private static Font fontXSBold;
   private static Font fontSBold;
   private static Font fontMBold;
   private static Font fontLBold;
   private static Font fontXLBold;

   /**
    * Stays UI_SMALL until init runs; unknown sizes passed to init also end up here.
    */
   private static int currentUiSize = UI_SMALL;
   private static boolean initialized = false;
   private static Font logoFont;

   private UiStyle() {
   }

   /**
    * Initializes the application fonts. It must be called once before creating
    * any Swing component. Later calls are ignored.
    *
    * @param uiSize one of UI_SMALL, UI_MEDIUM or UI_LARGE
    */
   public static void init(int uiSize) {
      // Later calls change nothing, so the scale cannot be switched while the application runs.
      if (initialized) {
         return;
      }

      // Example: init(UI_LARGE) creates sizes 14, 15, 17, 19 and 22 and later a 30-point logo
      // font; any other value outside the three constants is treated as UI_SMALL.
      switch (uiSize) {
         case UI_MEDIUM:
            createFonts(12, 13, 14, 15, 18);
            currentUiSize = UI_MEDIUM;
            break;

         case UI_LARGE:
            createFonts(14, 15, 17, 19, 22);
            currentUiSize = UI_LARGE;
            break;

         case UI_SMALL:
         default:
            createFonts(11, 12, 13, 14, 16);
            currentUiSize = UI_SMALL;
            break;
      }

      // Must come after the switch, because loadCustomFonts reads currentUiSize and falls back to
      // fontXLBold.
      loadCustomFonts();
      initialized = true;
   }

   private static void createFonts(int sizeXS, int sizeS, int sizeM, int sizeL, int sizeXL) {
      fontXSPlain = createFont(Font.PLAIN, sizeXS);
      fontSPlain = createFont(Font.PLAIN, sizeS);
      fontMPlain = createFont(Font.PLAIN, sizeM);
      fontLPlain = createFont(Font.PLAIN, sizeL);
      fontXLPlain = createFont(Font.PLAIN, sizeXL);

      fontXSBold = createFont(Font.BOLD, sizeXS);
      fontSBold = createFont(Font.BOLD, sizeS);
      fontMBold = createFont(Font.BOLD, sizeM);
      fontLBold = createFont(Font.BOLD, sizeL);
      fontXLBold = createFont(Font.BOLD, sizeXL);
   }

   private static void loadCustomFonts() {
      // The resource name is resolved relative to this class's package.
      try (InputStream in = UiStyle.class.getResourceAsStream("daggersquare.otf")) {
         Font baseFont = Font.createFont(Font.TRUETYPE_FONT, in);
         switch (currentUiSize) {
            case UI_SMALL:
               logoFont = baseFont.deriveFont(24f);
               break;
            case UI_MEDIUM:
               logoFont = baseFont.deriveFont(27f);
               break;
            case UI_LARGE:
               logoFont = baseFont.deriveFont(30f);
               break;
         }
      } catch (FontFormatException | IOException ex) {
         // If the resource cannot be read or parsed, the extra-large bold font is used as the logo
         // font.
         logoFont = fontXLBold;
      }
   }

   /**
    * Keeps the HTML report template font size aligned with the selected application scale.
    */
   public static String htmlBodyStyle() {
      // Throws before init because it goes through fontM. With UI_MEDIUM it yields
      // "font-family:SansSerif; font-size:14pt;".
      return String.format("font-family:%s; font-size:%dpt;", "SansSerif", fontM().getSize());
   }

   private static Font createFont(int style, int size) {
      return new Font("SansSerif", style, size);
   }

   public static Font fontXS() {
      ensureInitialized();
      return fontXSPlain;
   }

   public static Font fontS() {
      ensureInitialized();
      return fontSPlain;
   }

   public static Font fontM() {
      ensureInitialized();
      return fontMPlain;
   }

   public static Font fontL() {
      ensureInitialized();
      return fontLPlain;
   }

   public static Font fontXL() {
      ensureInitialized();
      return fontXLPlain;
   }

   public static Font fontXSBold() {
      ensureInitialized();
      return fontXSBold;
   }

   public static Font fontSBold() {
      ensureInitialized();
      return fontSBold;
   }

   public static Font fontMBold() {
      ensureInitialized();
      return fontMBold;
   }

   public static Font fontLBold() {
      ensureInitialized();
      return fontLBold;
   }

   public static Font fontXLBold() {
      ensureInitialized();
      return fontXLBold;
   }

   /**
    * Does no init check and returns null before init.
    */
   public static Font logoFont() {
      return logoFont;
   }
   
   public static int getCurrentUiSize() {
      
      ensureInitialized();
      return currentUiSize;
   }

   public static boolean isInitialized() {
      return initialized;
   }

   private static void ensureInitialized() {
      if (!initialized) {
         throw new IllegalStateException("UiStyle.init(uiSize) must be called before creating the Swing UI.");
      }
   }
   
   /**
    * The initialization check comes through getCurrentUiSize. For each scale, minimum, preferred
    * and maximum width rise in that order, e.g. 120, 300 and 360 for UI_SMALL.
    */
   public static int getInputFieldWidth() {

      switch (getCurrentUiSize()) {
         case UI_LARGE:
            return 380;

         case UI_MEDIUM:
            return 340;

         case UI_SMALL:
         default:
            return 300;
      }
   }

   public static int getInputFieldMinWidth() {

      switch (getCurrentUiSize()) {
         case UI_LARGE:
            return 140;

         case UI_MEDIUM:
            return 130;

         case UI_SMALL:
         default:
            return 120;
      }
   }

   public static int getInputFieldMaxWidth() {

      switch (getCurrentUiSize()) {
         case UI_LARGE:
            return 440;

         case UI_MEDIUM:
            return 400;

         case UI_SMALL:
         default:
            return 360;
      }
   }
   
   /**
    * Workspace limits grow with scale: 1660 by 660 for small, 1780 by 780 for medium and 1900 by
    * 960 for large.
    */
   public static int getCalculatorWorkspaceMaxWidth() {

      switch (getCurrentUiSize()) {
         case UI_LARGE:
            return 1900;

         case UI_MEDIUM:
            return 1780;

         case UI_SMALL:
         default:
            return 1660;
      }
   }

   public static int getCalculatorWorkspaceMaxHeight() {

      switch (getCurrentUiSize()) {
         case UI_LARGE:
            return 960;

         case UI_MEDIUM:
            return 780;

         case UI_SMALL:
         default:
            return 660;
      }
   }
}
