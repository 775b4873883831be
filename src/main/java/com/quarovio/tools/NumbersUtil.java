/*
 * Rounds doubles to a number of significant figures kept in one static field, so the two-argument
 * overload and setSignificantNumber change it for every later caller.
 */
package com.quarovio.tools;

import java.io.Serializable;

public class NumbersUtil implements Serializable {

    private static int significantNumber = 5;
    
  public static double roundToSignificantFigures(double num) {
      
    if (num == 0) {
      return 0;
    }
    
    // E.g. 0.0123456 with 5 figures: ceil(log10) = -1, power 6, round(12345.6) = 12346, result
    // 0.012346.
    final double d = Math.ceil(Math.log10(num < 0 ? -num: num));
    final int power = significantNumber - (int) d;

    final double magnitude = Math.pow(10, power);
    final long shifted = Math.round(num*magnitude);
    return shifted/magnitude;
  }
  public static double roundToSignificantFigures(double num, int sNumber) {
      significantNumber = sNumber;
      return roundToSignificantFigures(num);
  }
  
  public void setSignificantNumber(int significantNumber){
    NumbersUtil.significantNumber = significantNumber;
  }


}
