/*
 * Checks and normalises numbers typed as text, formats them for display, and rewrites small HTML
 * subscript markup into plain text. check tests a string against an allowed character set and,
 * when asked, passes it to checkNum, which checks where the point, signs and exponent sit. correct
 * rewrites a number step by step on one working string, so each step expects the shape the earlier
 * steps left, and it reuses check to spot an all-zero mantissa. format parses the text with
 * Double.parseDouble and applies a DecimalFormat pattern built from the requested number of
 * decimals. Every method is static and the class holds no fields.
 */
package com.quarovio.tools;

import java.text.DecimalFormat;

public class Input {

    public Input(String first, String second) {
        
    }

    /*Checks if string [String sNum] contains only characters from
    [String strCheck]; if bNum is set it must also be a valid number.
    Return false otherwise */
    public static boolean check(String strCheck, String sNum,
            boolean bNum) {
        if (bNum) {
            // lastIndexOf("") returns the string length, so i visits every character; e.g.
            // strCheck "0123456789." with sNum "1a" fails at 'a'.
            for (int i = 0; i < sNum.lastIndexOf(""); i++) {
                if (strCheck.indexOf(sNum.charAt(i)) == -1) {
                    return false;
                }
            }
            // The character test alone lets through shapes like "1.2.3" or "1-2", which checkNum
            // then rejects. An empty sNum passes both loops and checkNum, so check returns true
            // for it.
            if (checkNum(sNum) == false) {
                return false;
            }
        } else {
            for (int i = 0; i < sNum.lastIndexOf(""); i++) {
                if (strCheck.indexOf(sNum.charAt(i)) == -1) {
                    return false;
                }
            }
        }
        return true;
    } //end of check method

    /*Checks if string contains valid number and it exponent
    string: & [String sNum] Return false if doesn't contains 
    valid number and exponent*/
    private static boolean checkNum(String sNum) {
        // Works on a local copy, so the caller's string is untouched; a comma counts as a point,
        // so "1,2.3" is rejected as having two points.
        sNum = sNum.replace(',', '.');
        if (sNum.indexOf(".") != sNum.lastIndexOf(".")) {
            return false;
        }
        sNum = sNum.replace('e', 'E');
        //if exp doesn't exist
        if (sNum.indexOf("E") == -1) {
            // Without an exponent a sign may appear only at index 0: "-12" passes, "12-" and "1+2"
            // fail.
            if (sNum.lastIndexOf("-") > 0) {
                return false;
            }
            if (sNum.lastIndexOf("+") > 0) {
                return false;
            }
        } else {
            // With an exponent the point must come before E, so "1E2.5" fails.
            if (sNum.indexOf(".") > sNum.indexOf("E")) {
                return false;
            }
            if (sNum.indexOf("E") != sNum.lastIndexOf("E")) {
                return false;
            }
            // Only the last '-' is tested: if it sits past index 0 it must directly follow E, as
            // in "-1.5E-12", where E is at 4 and the last '-' at 5.
            if (sNum.lastIndexOf("-") > 0) {
                if (sNum.indexOf("E") != sNum.lastIndexOf("-") - 1) {
                    return false;
                }
            }
            if (sNum.lastIndexOf("+") > 0) {
                if (sNum.indexOf("E") != sNum.lastIndexOf("+") - 1) {
                    return false;
                }
            }
            // At most four characters may follow E; when there are exactly four the first must be
            // a sign, so "1E-123" and "1E123" pass while "1E1234" fails.
            if (sNum.lastIndexOf("") - (sNum.indexOf("E") + 1) > 4) {
                return false;
            }
            if ((sNum.lastIndexOf("") - (sNum.indexOf("E") + 1) == 4)
                    && (sNum.charAt(sNum.indexOf("E") + 1) != '+')
                    && (sNum.charAt(sNum.indexOf("E") + 1) != '-')) {
                return false;
            }
            // Searching from index 1 skips a leading sign of the mantissa; any later sign must lie
            // after E, so "1-2E3" fails.
            if (sNum.indexOf("-", 1) != -1) {
                if (sNum.indexOf("-", 1) < sNum.indexOf("E")) {
                    return false;
                }
            }
            if (sNum.indexOf("+", 1) != -1) {
                if (sNum.indexOf("+", 1) < sNum.indexOf("E")) {
                    return false;
                }
            }
        }
        return true;
    } //end of checkNum method

    /* corrects given number and returns it as string: removes stray signs
    and leading zeroes, writes the exponent with a sign and three digits
    (adding leading zeroes), deletes the exponent if it contains only zeroes */
    public static String correct(String s) {
        String sCorr = "";
        String expText = "E";
        String sTemp = "";
        int expPos = -1;
        int pointPos, n;
        boolean bTemp;

        sCorr = s;
        sCorr = sCorr.trim();

        //"" -> "0"
        if (sCorr.lastIndexOf("") == 0) {
            sCorr = "0";
        }

        //e = E, , = .
        sCorr = sCorr.replace('e', 'E');
        sCorr = sCorr.replace(',', '.');

        expPos = sCorr.indexOf(expText);
        //if e at the end of number "2.32e" -> "2.32"
        if (expPos != -1) {
            // E at index 0 leaves no mantissa, so the value becomes "0"; a trailing E is dropped
            // by turning it into a space and trimming.
            if (expPos == 0) {
                sCorr = "0";
            }
            if (sCorr.lastIndexOf("") - 1 == expPos) {
                sCorr = sCorr.replace('E', ' ').trim();
            }
        }

        //if - at the end "2.32-" -> "2.32"
        if ((sCorr.indexOf("-") != 0) && (sCorr.indexOf("-")
                == sCorr.lastIndexOf("") - 1)) {
            // The index-0 test keeps a leading sign, so a lone "-" is not cut down to an empty
            // string here.
            sCorr = sCorr.substring(0, sCorr.lastIndexOf("") - 1);
        }
        //if + at the end "2.32+" -> "2.32"
        if ((sCorr.indexOf("+") != 0) && (sCorr.indexOf("+")
                == sCorr.lastIndexOf("") - 1)) {
            sCorr = sCorr.substring(0, sCorr.lastIndexOf("") - 1);
        }
        //if E left at the end "2.32E-" -> "2.32"
        if ((sCorr.indexOf("E") > 0) && (sCorr.indexOf("E")
                == sCorr.lastIndexOf("") - 1)) {
            sCorr = sCorr.substring(0, sCorr.lastIndexOf("") - 1);
        }
        //if "+" at beginning replace by "0" or delete
        if (sCorr.indexOf("+") == 0) {
            // A lone "+" becomes "0"; otherwise the leading '+' is dropped, e.g. "+2.5" -> "2.5".
            if (sCorr.indexOf("+") == sCorr.lastIndexOf("") - 1) {
                sCorr = sCorr.replace('+', '0');
            } else {
                sCorr = sCorr.substring(1).trim();
            }
        }
        //if "-." at beginning "-.23" -> "-0.23"
        if ((sCorr.indexOf("-") == 0) && (sCorr.indexOf(".") == 1)) {
            sCorr = "-0" + sCorr.substring(1);
        }
        //if . at beginning ".23" -> "0.23"
        if (sCorr.indexOf(".") == 0) {
            sCorr = "0" + sCorr;
        }
        //if dot at the end "-1." -> "-1"
        if (sCorr.indexOf(".") == sCorr.lastIndexOf("") - 1) {
            sCorr = sCorr.substring(0, sCorr.lastIndexOf("") - 1);
        }
        //Deletes zeroes in the beginning "00002.0" -> "2.0" , "-00020" -> "-20"
        bTemp = true;
        // Skipped when a single digit precedes the point, as in "0.5". Each pass strips one
        // leading zero, e.g. "00.5" -> "0.5" and "-00.5" -> "-0.5", stopping once the point
        // reaches index 1, or 2 after a '-', so one zero stays before it.
        if (sCorr.indexOf(".") != 1) //if dot is not right after the first digit
        {
            while (bTemp) {
                //if the only zero is the last digit
                if ((sCorr.lastIndexOf("0") == sCorr.indexOf("0"))
                        && (sCorr.charAt(sCorr.lastIndexOf("") - 1) == '0')) {
                    bTemp = false;
                }
                if ((sCorr.indexOf("-") == 0) && (sCorr.indexOf("0") == 1)) {
                    if (sCorr.indexOf(".") != 2) {
                        sCorr = "-" + sCorr.substring(2);
                    }
                    if (sCorr.indexOf(".") == 2) {
                        bTemp = false;
                    }
                } else if (sCorr.indexOf("0") == 0) {
                    sCorr = sCorr.substring(1);
                    if (sCorr.indexOf(".") == 1) {
                        bTemp = false;
                    }
                } else {
                    // The first character is not a zero, so there is nothing to strip, e.g. "100"
                    // is left as it is.
                    bTemp = false;
                }
                //if number is like -0000. or -0000
                if (sCorr.indexOf("-") == sCorr.lastIndexOf("") - 1) {
                    sCorr = "0";
                    bTemp = false;
                }
            }
        }

        //deletes zeroes that are between "." and "E"   
        expPos = sCorr.indexOf(expText);
        pointPos = sCorr.indexOf(".");
        if ((expPos != -1) && (pointPos != -1)) {
            // Walks left from just before E deleting zeros and stops at the first non-zero or at
            // index 2; a removal shifts later characters left, so i-- lands on the next candidate,
            // e.g. "2.500E3" -> "2.5E3".
            for (int i = expPos - 1; i > 2; i--) {
                if (sCorr.charAt(i) == '0') {
                    sCorr = sCorr.substring(0, i) + sCorr.substring(i + 1);
                    if (sCorr == "0.") {
                        break;
                    }
                } else {
                    break;
                }
            }
            expPos = sCorr.indexOf(expText);
            // pointPos is still valid because only characters right of the point were removed; a
            // point left directly before E is dropped, e.g. "12.0E3" -> "12E3".
            if (pointPos == expPos - 1) {
                sCorr = sCorr.substring(0, pointPos) + sCorr.substring(pointPos + 1);
            }
        }
        //checking exponent     
        if (sCorr.indexOf(expText) != -1) {
            // n counts the characters after E, sign included, e.g. "2.5E-3" gives n = 2.
            n = sCorr.lastIndexOf("") - (sCorr.indexOf(expText) + 1);
            if (n <= 3) {
                // A signed exponent gets 4 - n zeros right after its sign, filling it to three
                // digits: "2.5E-3" (n = 2) gets two and becomes "2.5E-003".
                if (sCorr.charAt(sCorr.indexOf(expText) + 1) == '+') {
                    for (int i = 1; i < 5 - n; i++) {
                        sTemp = sTemp + '0';
                    }
                    sCorr = sCorr.substring(0, sCorr.indexOf(expText) + 2) + sTemp
                            + sCorr.substring(sCorr.indexOf(expText) + 2, sCorr.
                                    lastIndexOf(""));
                } else if (sCorr.charAt(sCorr.indexOf(expText) + 1) == '-') {
                    for (int i = 1; i < 5 - n; i++) {
                        sTemp = sTemp + '0';
                    }
                    sCorr = sCorr.substring(0, sCorr.indexOf(expText) + 2) + sTemp
                            + sCorr.substring(sCorr.indexOf(expText) + 2, sCorr.
                                    lastIndexOf(""));
                }
                sTemp = "";
            }

            // n still holds the length before padding. An unsigned exponent gets '+' and 3 - n
            // zeros, so "2.5E3" (n = 1) becomes "2.5E+003" and "1E123" becomes "1E+123"; signed
            // ones were padded above and pass through unchanged.
            if (n <= 3) {
                if (sCorr.charAt(sCorr.indexOf(expText) + 1) == '+') {
                    sTemp = "";
                } else if (sCorr.charAt(sCorr.indexOf(expText) + 1) == '-') {
                    sTemp = "";
                } else {
                    sTemp = "+";
                    for (int i = 1; i < 4 - n; i++) {
                        sTemp = sTemp + '0';
                    }
                }
                sCorr = sCorr.substring(0, sCorr.indexOf(expText) + 1) + sTemp
                        + sCorr.substring(sCorr.indexOf(expText) + 1, sCorr.lastIndexOf(""));
            }
            //if exponent is "000"
            sTemp = "";
            // Scans the digits after the sign and cuts the whole exponent only if every one is a
            // zero, e.g. "2.5E+000" -> "2.5".
            for (int i = sCorr.indexOf(expText) + 2; i < sCorr.lastIndexOf("");
                    i++) {
                if (sCorr.charAt(i) != '0') {
                    break;
                }
                if (i == sCorr.lastIndexOf("") - 1) {
                    sCorr = sCorr.substring(0, sCorr.indexOf(expText));
                    break;
                }
            }
        }
        //if mantissa contains only zeroes, signs and dot -> "0"
        if (sCorr.indexOf(expText) != -1) {
            // check with bNum false tests only the characters, so a mantissa such as "0.0" or "-0"
            // turns the whole value into "0" whatever the exponent.
            sTemp = sCorr.substring(0, sCorr.indexOf(expText));
            if (check("+-.0", sTemp, false)) {
                sCorr = "0";
            }
        }
        //remove trailing ".0"
        if (sCorr.indexOf(48) != -1 && sCorr.indexOf(46) != -1) 
        {
            // 48 and 46 are the character codes of '0' and '.'; only a value ending in ".0" with
            // its first point there is cut, e.g. "2.0" -> "2", while "2.50" is kept.
            if (sCorr.lastIndexOf(48) == sCorr.lastIndexOf("") - 1 
                    && sCorr.indexOf(46) == sCorr.lastIndexOf("") - 2) 
            {
                sCorr = sCorr.substring(0, sCorr.lastIndexOf("") - 2);
            }
        }
        return sCorr;
    } //end of correct method

    //formats number according to indicated style
    /*parameters are: 
    1. String number - number to format 
    2. int maxDecimals - maximal number of decimals
    3. int formatType - digit representation: 0 - same as given,
    1 - decimal, 2 - exponential */
    public static String format(String number, int maxDecimals, int formatType) 
    {
        final int GENERAL = 0;
        final int DECIMAL = 1;
        final int SCIENTIFIC = 2;
        
        // GENERAL returns the text as given, without parsing or checking it.
        if(formatType == GENERAL)
        {
            return number; 
        }

        int i;
        String output = "error in formating";
        int decimals = maxDecimals;
        int decimals1;
        // Non-numeric text throws NumberFormatException.
        double value = Double.parseDouble(number);
        String pattern = "########0.", pattern2 = "0.";
        int iTemp = 0;

        // decimals feeds the scientific pattern and decimals1 the decimal one. With an exponent,
        // decimals is capped by the distance from the point to E: "1.2345E+003" with maxDecimals 2
        // gives min(2, 5) = 2, and decimals1 keeps maxDecimals.
        if (number.indexOf('E') != -1) {
            iTemp = number.indexOf('E') - number.indexOf('.');
            decimals1 = decimals;
            decimals = Math.min(decimals, iTemp);

        } else {
            // Without an exponent decimals1 is capped by the digits after the point: "3.14159"
            // gives 7 - 1 - 1 = 5, so maxDecimals 3 stays 3; with no point indexOf is -1 and the
            // cap is the whole length.
            iTemp = number.length() - number.indexOf('.') - 1;
            decimals1 = decimals;
            decimals1 = Math.min(decimals1, iTemp);
        }

        // Each '#' allows one optional fraction digit, so "3.14159" with 3 decimals gives "3.142"
        // in DECIMAL and "3.142E000" in SCIENTIFIC; DecimalFormat uses the default locale's
        // symbols, so the separator may not be '.'.
        for (i = 0; i < decimals1; i++) {
            pattern += "#";
        }
        for (i = 0; i < decimals; i++) {
            pattern2 += "#";
        }
        pattern2 += "E000";

        switch (formatType) {

            case DECIMAL:
                DecimalFormat myFormatter = new DecimalFormat(pattern);
                myFormatter.setDecimalSeparatorAlwaysShown(false);
                output = myFormatter.format(value);
                break;


            case SCIENTIFIC:
                myFormatter = new DecimalFormat(pattern2);
                myFormatter.setDecimalSeparatorAlwaysShown(false);
                output = myFormatter.format(value);
                break;

            // Any formatType other than 0, 1 or 2 lands here and the method returns "error in
            // formating".
            default:
                break;

        }
        return output;
    } //end of format method

    
    public static String safeURLEncoding(String text) 
    {
        // replaceAll takes regular expressions, so the dot in "<sub>crit.</sub>" matches any
        // character. Subscripts with a Unicode subscript letter become that letter; "liq", "gas"
        // and "crit." get a hyphen instead.
        text = text.replaceAll("<html>", "");
        text = text.replaceAll("<sub>1</sub>", "\u2081");
        text = text.replaceAll("<sub>2</sub>", "\u2082");
        text = text.replaceAll("<sub>n</sub>", "\u2099");
        text = text.replaceAll("<sub>s</sub>", "\u209b");
        text = text.replaceAll("<sub>liq</sub>", "-liq");
        text = text.replaceAll("<sub>gas</sub>", "-gas");
        text = text.replaceAll("<sub>p</sub>", "\u209a");
        text = text.replaceAll("<sub>crit.</sub>", "-crit.");
        // Runs after the tag replacements; %26 and %23 are the percent-encoded forms of '&' and
        // '#', so a URL does not split a query at '&' or start a fragment at '#'.
        text = text.replaceAll("&#", "%26%23");
        return text;
    } //end of safeURLEncoding method

    
    public static String removeHTMLtags(String text) 
    {
        // Null gives an empty string; only the opening <html> and the two sub tags are removed,
        // and any other markup stays.
        if (text == null) return "";
        text = text.replaceAll("<html>", "");
        text = text.replaceAll("<sub>", "");
        text = text.replaceAll("</sub>", "");
        return text;
    } //end of removeHTMLtags method

} //end of class Input
