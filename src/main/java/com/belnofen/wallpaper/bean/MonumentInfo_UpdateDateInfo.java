/*
 * Copies date parts and a millisecond timestamp from a JSON object, then picks a string resource
 * saying how long ago that timestamp was.
 */
package com.belnofen.wallpaper.bean;

import com.belnofen.wallpaper.R;

import java.io.Serializable;

import org.json.JSONObject;

public class MonumentInfo_UpdateDateInfo implements Serializable {
    public int date;
    public int day;
    public int hours;
    public int minutes;
    public int month;
    public int seconds;
    public long time; /*1455378255000*/
    public int timezoneOffset; /*-480*/
    public int year;

    /**
     * Holds an R.string resource ID, not a duration.
     */
    public int uploadTimeDifference;

    public MonumentInfo_UpdateDateInfo(JSONObject updateDate){
        this.date = updateDate.optInt("date");
        this.day = updateDate.optInt("day");
        this.hours = updateDate.optInt("hours");
        this.minutes = updateDate.optInt("minutes");
        this.month = updateDate.optInt("month");
        this.seconds = updateDate.optInt("seconds");
        this.time = updateDate.optLong("time");
        this.timezoneOffset = updateDate.optInt("timezoneOffset");
        this.year = updateDate.optInt("year");

        caculatTimeDifference(time);
    }

    /**
     * Compares time with the current clock. A timestamp 90 minutes old gives 5,400,000 ms, which
     * is at least one hour and under 24, so the result is time_hours_ago. A future timestamp gives
     * a negative difference and time_just_now. hour is a long, so the 30-day bound does not
     * overflow.
     */
    public void caculatTimeDifference(long time){
        long current = System.currentTimeMillis();
        long difference = current - time;
        long hour = 60 * 60 * 1000L;
        uploadTimeDifference = difference < hour ? R.string.time_just_now
                : difference < 24 * hour ? R.string.time_hours_ago
                : difference < 30 * 24 * hour ? R.string.time_days_ago : R.string.time_long_ago;
    }
}
