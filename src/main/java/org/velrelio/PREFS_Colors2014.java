/*
 * A fixed palette of opaque JavaFX colors, held as public constants. Each is parsed once by
 * Color.web from a six-digit hex string when the class is first initialized. Blank lines split the
 * constants into loose groups of related shades.
 */
package org.velrelio;

import javafx.scene.paint.Color;

/**
 * Holds only static constants and declares no members that do work, so callers read the fields
 * directly and never need an instance.
 */
public class PREFS_Colors2014 {
  /**
   * Color.web reads a six-digit string as red, green and blue with full opacity, so every constant
   * here has alpha 1.0.
   */
  public static final Color BLACK = Color.web("#000000");
  public static final Color WHITE = Color.web("#ffffff");
  
  public static final Color GOLDEN = Color.web("#fda300");
  public static final Color CANARY = Color.web("#ffc900");
  public static final Color WATERMELON = Color.web("#dc5668");
  public static final Color FUCHSIA = Color.web("#b43276");
  public static final Color CHERRY = Color.web("#ba272c");
  public static final Color REDORANGE = Color.web("#d33319");
  public static final Color TANGERINE = Color.web("#ec5635");
  
  public static final Color CRIMSON = Color.web("#b41b2e");
  public static final Color GARNET = Color.web("#6e2430");
  public static final Color LEMONLIME = Color.web("#edd929");
  public static final Color LIME = Color.web("#b4b934");
  public static final Color AQUAFRESH = Color.web("#009988");
  public static final Color EMERALD = Color.web("#14604d");
  public static final Color OLIVE = Color.web("#5c5238");
  
  public static final Color NAVY = Color.web("#20324c");
  public static final Color ELECTRICBLUE = Color.web("#004a87");
  public static final Color CERULEAN = Color.web("#0076ae");
  public static final Color KHAKI = Color.web("#bea07a");
  /**
   * HONEY and IVORY are parsed from the same hex string, so they compare equal as Color values.
   */
  public static final Color HONEY = Color.web("#f2eddc");
  public static final Color COCOA = Color.web("#5d2f23");
  public static final Color RUST = Color.web("#ad432a");
  
  public static final Color DOVEGREY = Color.web("#c0c0c0");
  public static final Color GREY = Color.web("#6d7171");
  public static final Color IVORY = Color.web("#f2eddc");
  /**
   * The trailing digit in names such as OLIVE2 and ELECTRICBLUE2 keeps them distinct from the
   * earlier OLIVE and ELECTRICBLUE, which have different values.
   */
  public static final Color OLIVE2 = Color.web("#7e7c5e");
  
  public static final Color BUTTERCREAM = Color.web("#ffd484");
  public static final Color SORBET = Color.web("#f8e3b2");
  public static final Color POWDER = Color.web("#facec4");
  public static final Color PEACHYNUDE = Color.web("#fabe9e");
  public static final Color PEACH = Color.web("#f19088");
  
  public static final Color CARNATIONPINK = Color.web("#ffc7c6");
  public static final Color LAVENDER = Color.web("#b6b2c7");
  public static final Color SEAFOAM = Color.web("#add9d7");
  public static final Color PALEBLUE = Color.web("#a8d4e4");
  public static final Color GREENCALCITE = Color.web("#a9d5b4");
  
  public static final Color INK = Color.web("#2c344f");
  public static final Color SLATEBLUE = Color.web("#526a7f");
  
  public static final Color ELECTRICBLUE2 = Color.web("#0058ac");
  public static final Color CYAN = Color.web("#009ac0");
  public static final Color MINT = Color.web("#94b4a6");
}
