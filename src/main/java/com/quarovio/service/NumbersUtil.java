/*
 * Rounds doubles to a set number of significant figures, five by default.
 */
package com.quarovio.service;

import java.io.Serializable;

public class NumbersUtil implements Serializable{

    private int significantNumber = 5;

    public double roundToSignificantFigures(double num) {
        if (num == 0) return 0;
        // For 1234.567, d = 4, power = 1, and round(12345.67) = 12346 gives 1234.6. For 0.01234, d
        // = -1 and power = 6, which returns 0.01234.
        final double d = Math.ceil(Math.log10(num < 0 ? -num : num));
        final int power = significantNumber - (int) d;
        final double magnitude = Math.pow(10, power);
        final long shifted = Math.round(num * magnitude);
        return shifted / magnitude;
    }

    public double roundToSignificantFigures(double num, int significantFigures) {
        // The count stays stored, so it also applies to later one-argument calls.
        significantNumber = significantFigures;
        return roundToSignificantFigures(num);
    }

    // Метод для изменения значения числа значащих цифр
    public void setSignificantNumber(int significantNumber) {
        this.significantNumber = significantNumber;
    }
}
