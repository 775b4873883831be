package com.quarovio.tools;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

/*
Use of class:
-------------
Create a new TimeTools-object: "TimeTools TT = new TimeTools();"
Get time string as "[yyyy-MM-dd HH:mm:ss]": TT.getTime()
Get date/time/zone as "[yyyy-MM-dd HH:mm:ss <time zone name>]": TT.getTimeZone()
Get current time as "HH:mm:ss": TT.getTimeOnly()
 */
public class TimeTools {
    
    /**
     * Holds the time read by the most recent getter call. Each call overwrites it.
     */
    LocalDateTime time;
    TimeZone timeZone;
    
    public TimeTools() {
        // The zone is read once at construction, so later changes to the JVM default are not shown
        // by getTimeZone.
        timeZone = TimeZone.getDefault();
    }
    
    // returns current time: [yyyy-MM-dd HH:mm:ss]
    public String getTime() {
        // now() uses the system default zone at the time of the call, not the stored timeZone.
        time = LocalDateTime.now();
        // The quoted literals keep the brackets, dashes and colons fixed. HH is the 24-hour hour,
        // from 00 to 23.
        DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("'['yyyy'-'MM'-'dd HH':'mm':'ss']'");
        return time.format(timeFormat);
    }
    
    // returns current date, time and time zone: [yyyy-MM-dd HH:mm:ss <time zone name>]
    // time zone as its display name in the default locale
    public String getTimeZone() {
        time = LocalDateTime.now();
        DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("'['yyyy'-'MM'-'dd HH':'mm':'ss' '");
        // getDisplayName() gives the long standard-time name in the default locale, even while
        // daylight saving is in effect.
        return time.format(timeFormat) + timeZone.getDisplayName() + "]";
    }

    // returns current time: HH:mm:ss
    public String getTimeOnly() {
        time = LocalDateTime.now();
        DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("HH:mm:ss");
        return time.format(timeFormat);
    }
    
}
