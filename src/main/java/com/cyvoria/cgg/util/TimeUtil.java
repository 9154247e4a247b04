/*
 * Static helpers for clock checks and date text, built around one question: can the device clock
 * be trusted? Its answer comes from the auto-time settings, uptime-versus-wall-clock drift against
 * stored values, and a TrueTime network time source. verifyTrueTimeCache and verifyTrueTime set up
 * and check TrueTime. collectTimeInfo gathers device, locale and clock-drift facts into a JSON
 * string, using a server time held in the shared cacheDeviceTimes field. The rest parse, shift and
 * reformat date strings through one Locale.US SimpleDateFormat factory, and most return the input
 * or 0 when the text does not match.
 */
package com.cyvoria.cgg.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cyvoria.cgg.data.TimeInfo;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.instacart.library.truetime.TrueTime;
import com.instacart.library.truetime.TrueTimeRx;
import com.instacart.library.truetime.TrueTimeUtil;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * Epoch millis of the last server time parsed in collectTimeInfo's callback, read as
     * GMT+08:00; it stays 0 until that callback has run.
     */
    private static long cacheDeviceTimes;

    private TimeUtil(){}

    public static void verifyTrueTimeCache(Context context) {
        // The shared-preferences cache must be attached before isInitialized, so a time saved by
        // an earlier run can count as initialized.
        TrueTime.build().withSharedPreferencesCache(context);
        if (TrueTime.isInitialized()) {
            long timeBackWard = TrueTime.now().getTime() - System.currentTimeMillis();
            // A cached true time more than one minute away from the system clock is dropped, so
            // TrueTime must sync again before it is trusted.
            if (Math.abs(timeBackWard) > 60000) {
                TrueTime.clearCachedInfo();
            }
        }
    }

    public static Disposable verifyTrueTime(Context context) {
        // Syncs on the io scheduler and returns at once; the caller owns the returned Disposable
        // and must dispose it to stop the sync.
        return TrueTimeRx.build()
                .withSharedPreferencesCache(context.getApplicationContext())
                .initializeRx("time.apple.com")
                .subscribeOn(Schedulers.io())
                .subscribe(date -> {
                            Log.v(TAG, "TrueTime was initialized at: %s" + date);
                        },
                        new RxOnError(context) {
                            @Override
                            public void error(Throwable throwable) {
                                // Failures with a null or empty message are not logged.
                                if (throwable != null && throwable.getMessage() != null && !throwable.getMessage().isEmpty())
                                    Log.e(TAG, "TrueTime init failed: ", throwable);
                            }
                        });
    }

    /**
     * True if both automatic time and automatic time zone are on; otherwise the clock is judged by
     * drift against stored values.
     */
    public static boolean isTimeAvailable(Context context) {
        boolean flag = false;

        if (getTimeStatus(context)) {
            flag = true;
        } else {
            long upTime = (long) SPUtils.get(context, "elapsedRealtime", (long) OFF);
            long deviceTime = (long) SPUtils.get(context, "Realtime", (long) OFF);
            // Uptime passed minus wall-clock time passed since the stored pair; e.g. uptime +60000
            // ms and wall clock +70000 ms give -10000, within a minute, so true, while a clock
            // moved back an hour gives far more than 60000 and false. A missing stored value reads
            // as 0.
            long timeBackWard = SystemClock.elapsedRealtime() - upTime - (System.currentTimeMillis() - deviceTime);
            if (Math.abs(timeBackWard) > 60000) {
                flag = false;
            } else flag = true;
        }
        return flag;

    }

    /**
     * Builds one TimeInfo snapshot and returns it as JSON via fastjson; the network request below
     * only updates cacheDeviceTimes and never changes the return path.
     */
    public static String collectTimeInfo(Context context) {

        String brand;
        String model;
        boolean autoTime;
        boolean autoTimeZone;
        long endTrueTime;
        String osType;
        String osVersion;
        String sdkVersion;
        String appVersion;
        String currentTimeZone;
        String currentLanguage;
        long canptureDeviceTime;
        long captureUpTime;
        long endUpTime;
        long timeBackRealTime;
        boolean systemTimeformat;

        osType = "Android";
        osVersion = Build.VERSION.RELEASE;
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        appVersion = ToolUtil.getVersion(context);
        brand = Build.BRAND;
        model = Build.MODEL;
        TrueTime.isInitialized();
        currentTimeZone = getCurrentTimeZone();
        currentLanguage = getCurrentLanguage(context);

        RetrofitHelper.getServiceTime()
                .subscribe(jsonNode -> {
                    String serviceTime = jsonNode.getString("now");
                    // Turns the server's "now" text into the 19-character form getTimeZoneTimeStr
                    // accepts, e.g. "2024-03-01T12:00:00..." becomes "2024-03-01 12:00:00" read in
                    // GMT+08:00; "now" must have at least 19 characters.
                    cacheDeviceTimes = getTimeZoneTimeStr(serviceTime.substring(0, 10) + " " + serviceTime.substring(11, 19), "GMT+0800");
                }, new RxOnError(context) {
                    @Override
                    public void error(Throwable throwable) {

                    }
                });

        // Online, the captured time is whatever cacheDeviceTimes holds at this moment; offline, it
        // is the device time TrueTime cached alongside its uptime.
        canptureDeviceTime = NetworkUtil.isNetworkConnected(context) ? cacheDeviceTimes : TrueTimeUtil.getCacheDeviceTime(context);
        captureUpTime = TrueTimeUtil.getCacheUpTime(context);
        endTrueTime = System.currentTimeMillis();
        endUpTime = SystemClock.elapsedRealtime();
        // Wall-clock time passed minus uptime passed since the capture, as an absolute value; 0
        // means the clock has moved at the same rate as uptime.
        timeBackRealTime = Math.abs((endTrueTime - canptureDeviceTime) - (endUpTime - captureUpTime));
        systemTimeformat = DateFormat.is24HourFormat(context);
        autoTime = isAutoTimeStatus(context);
        autoTimeZone = isAutoTimeZone(context);

        TimeInfo timeInfo = new TimeInfo(osType, osVersion, sdkVersion, appVersion, brand, model, currentTimeZone, currentLanguage, canptureDeviceTime, captureUpTime, endTrueTime, endUpTime, timeBackRealTime, systemTimeformat, autoTime, autoTimeZone);

        String physicalInfo = JSON.toJSONString(timeInfo);


        return physicalInfo;
    }

    /**
     * Standard-time short name of the default zone, ignoring daylight saving.
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Accepts "yyyyMMddHHmmss" (14 characters) or any 19-character text with fields at "yyyy-MM-dd
     * HH:mm:ss" positions, read in the given zone or the default zone when null; any other length
     * returns 0, and non-digit fields throw NumberFormatException.
     */
    public static long getTimeZoneTimeStr(String dateTimeStr, String TimeZoneStr) {
        Calendar ca = Calendar.getInstance();

//        1.设置时区
        if (TimeZoneStr != null) {
            ca.setTimeZone(TimeZone.getTimeZone(TimeZoneStr));
        }

//         2.设置具体的时间
        if (dateTimeStr != null && 14 == dateTimeStr.length()) {
            int year = Integer.parseInt(dateTimeStr.substring(0, 4));
            int month = Integer.parseInt(dateTimeStr.substring(4, 6));
            int day = Integer.parseInt(dateTimeStr.substring(6, 8));
            int hour = Integer.parseInt(dateTimeStr.substring(8, 10));
            int min = Integer.parseInt(dateTimeStr.substring(10, 12));
            int sec = Integer.parseInt(dateTimeStr.substring(12, 14));
            ca.set(Calendar.YEAR, year);
            // Calendar months count from 0, so "03" sets 2 for March.
            ca.set(Calendar.MONTH, month - 1);
            ca.set(Calendar.DAY_OF_MONTH, day);
            ca.set(Calendar.HOUR_OF_DAY, hour);
            ca.set(Calendar.MINUTE, min);
            ca.set(Calendar.SECOND, sec);

            return ca.getTime().getTime();
        } else if (dateTimeStr != null && 19 == dateTimeStr.length()) {
            int year = Integer.parseInt(dateTimeStr.substring(0, 4));
            int month = Integer.parseInt(dateTimeStr.substring(5, 7));
            int day = Integer.parseInt(dateTimeStr.substring(8, 10));
            int hour = Integer.parseInt(dateTimeStr.substring(11, 13));
            int min = Integer.parseInt(dateTimeStr.substring(14, 16));
            int sec = Integer.parseInt(dateTimeStr.substring(17, 19));
            ca.set(Calendar.YEAR, year);
            ca.set(Calendar.MONTH, month - 1);
            ca.set(Calendar.DAY_OF_MONTH, day);
            ca.set(Calendar.HOUR_OF_DAY, hour);
            ca.set(Calendar.MINUTE, min);
            ca.set(Calendar.SECOND, sec);
            return ca.getTime().getTime();

        }
        return 0;
    }

    /**
     * Language and country joined by an underscore, e.g. "en_US"; a locale without a country gives
     * "en_".
     */
    public static String getCurrentLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();

        return language + "_" + country;
    }

    private static boolean getTimeStatus(Context context) {

        return isAutoTimeStatus(context) && isAutoTimeZone(context);
    }

    private static boolean isAutoTimeStatus(Context context) {
        // OFF is also the default, so a missing setting counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, OFF) == ON;
    }

    // Tablets without telephony are treated as having automatic time zone
    private static boolean isAutoTimeZone(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && isTablet(context)) {
            return true;
        } else {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, OFF) == ON;
        }

    }

    /**
     * Large and xlarge screen layouts both count as tablets, since the size bucket constants rise
     * with size.
     */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Keeps "yyyy-MM-ddTHH:mm:ss"; the text needs at least 19 characters.
     */
    private static String cutTimeString(String dateTimeStr) {
        return dateTimeStr.substring(0, 19);

    }

    /**
     * The text must be non-empty.
     */
    private static boolean isEndOfZ(String dateTimeStr) {
        return dateTimeStr.charAt(dateTimeStr.length() - 1) == 'Z' || dateTimeStr.charAt(dateTimeStr.length() - 1) == 'z';
    }

    /**
     * Adds 8 to a two-digit hour, wrapping at 24 and padding to two digits: "07" gives "15", "20"
     * gives "04".
     */
    private static String getEightHourMore(String str) {
        String tempStr;
        if (str.charAt(0) == '0') {
            tempStr = str.substring(1, 2);
        } else {
            tempStr = str;
        }

        int temp = (Integer.valueOf(tempStr) + 8) % 24;
        String tmp = String.valueOf(temp);
        if (tmp.length() == 1) return "0" + tmp;
        return tmp;
    }

    /**
     * Text shorter than 20 characters comes back as it was; a UTC "Z" time is shifted to +08:00
     * and any other is only cut to 19 characters.
     */
    public static String getTimeString(String time) {
        String dateStr;
        if (time == null || time.length() < 20)
            return time;

        else if (isEndOfZ(time)) {
            dateStr = cutTimeString(time);
            time = time.substring(11, 13);
            String hourStr = getEightHourMore(time);
            String datePart = dateStr.substring(0, 10);
            // A wrapped hour moves the date forward: "2024-03-01T20:15:30Z" becomes
            // "2024-03-02T04:15:30".
            if (Integer.parseInt(time) + 8 >= 24) {
                Date day = parse(datePart, "yyyy-MM-dd");
                if (day != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(day);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    datePart = getDateString(calendar, "yyyy-MM-dd");
                }
            }
            // Keeps the separator at index 10 and the minutes and seconds, swapping in only the
            // shifted hour.
            return datePart + dateStr.substring(10, 11)
                    + hourStr
                    + dateStr.substring(13);
        } else {
            dateStr = cutTimeString(time);
            return dateStr;
        }
    }

    /**
     * Compares a yyyy-MM-dd value with the first 10 characters of localTime, e.g. "2024-03-01" and
     * "2024-03-01T08:00:00" match; a non-empty localTime must have at least 10 characters.
     */
    public static boolean isSameDate(String fromApiTime, String localTime) {
        if (fromApiTime == null) return false;

        if (localTime == null || localTime.isEmpty()) return false;

        String localDate = localTime.substring(0, 10);
        return fromApiTime.equals(localDate);

    }

    private static final String TAG = TimeUtil.class.getName();
    /**
     * Values of the Settings.Global auto-time flags; OFF also serves as the default for stored
     * longs.
     */
    private static final int OFF = 0;
    private static final int ON = 1;

    /**
     * The display pattern of dates on screen and in the pickers.
     */
    private static final String DISPLAY_DATE_PATTERN = "yyyy/MM/dd";
    private static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

    /**
     * Android reads and writes "ZZZZZ" as an offset like "+08:00"; the JVM's SimpleDateFormat does not, while
     * "XXX" means that offset on both.
     */
    private static SimpleDateFormat getFormat(String pattern) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads, and Locale.US keeps digits and month names the same on every device.
        return new SimpleDateFormat(pattern.replace("ZZZZZ", "XXX"), Locale.US);
    }

    /**
     * Null when the text does not match the pattern.
     */
    private static Date parse(String time, String pattern) {
        if (time == null) {
            return null;
        }
        try {
            // Reads from the start of the text, so trailing text after a match is ignored.
            return getFormat(pattern).parse(time);
        } catch (ParseException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            return null;
        }
    }

    /**
     * Same as ToolUtil.stringToLong: 0 when the text does not match the pattern.
     */
    public static long string2Long(String time, String pattern) {
        return ToolUtil.stringToLong(time, pattern);
    }

    /**
     * Same as ToolUtil.stringToDate: null when the text does not match the pattern.
     */
    public static Date string2Date(String time, String pattern) {
        return ToolUtil.stringToDate(time, pattern);
    }

    public static long getMillisFromTime(String time, String pattern) {
        Date date = parse(time, pattern);
        // 0 also stands for the epoch, so callers cannot tell a failed parse from
        // 1970-01-01T00:00:00Z.
        return date == null ? 0 : date.getTime();
    }

    public static String getDateString(long millis, String pattern) {
        return getFormat(pattern).format(new Date(millis));
    }

    public static String getDateString(Calendar calendar, String pattern) {
        return getFormat(pattern).format(calendar.getTime());
    }

    /**
     * The day in the display pattern yyyy/MM/dd.
     */
    public static String getDateString(Calendar calendar) {
        return getDateString(calendar, DISPLAY_DATE_PATTERN);
    }

    /**
     * Today in the display pattern yyyy/MM/dd.
     */
    public static String getDateNowString() {
        return getDateString(System.currentTimeMillis(), DISPLAY_DATE_PATTERN);
    }

    /**
     * A yyyy/MM/dd date from the screen as yyyyMMdd.
     */
    public static String mobile2Web(String date) {
        // "2024/03/01" gives "20240301".
        return convertTimeString(date, DISPLAY_DATE_PATTERN, "yyyyMMdd");
    }

    /**
     * Text that does not match the source pattern comes back unchanged.
     */
    public static String convertTimeString(String time, String fromPattern, String toPattern) {
        Date date = parse(time, fromPattern);
        return date == null ? time : getFormat(toPattern).format(date);
    }

    /**
     * Each string converted as by convertTimeString; a null list gives an empty one.
     */
    public static List<String> convertDateStringList(List<String> times, String fromPattern, String toPattern) {
        List<String> result = new ArrayList<>();
        if (times != null) {
            for (String time : times) {
                // Null or unmatched elements are kept as they are, so the result has the same size
                // and order as the input.
                result.add(convertTimeString(time, fromPattern, toPattern));
            }
        }
        return result;
    }

    /**
     * The first day of this month in the display pattern yyyy/MM/dd.
     */
    public static String getCurrentMonthStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return getDateString(calendar);
    }

    /**
     * The last day of this month in the display pattern yyyy/MM/dd.
     */
    public static String getCurrentMonthEndDate() {
        Calendar calendar = Calendar.getInstance();
        // The real length of this month, e.g. 29 for February 2024.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getDateString(calendar);
    }

    /**
     * 00:00:00 of the given day as yyyy-MM-dd'T'HH:mm:ss with the zone offset, e.g. 2024-03-01T00:00:00+08:00.
     */
    public static String getISOStartDate(String date, String pattern) {
        return getISODate(date, pattern, 0, 0, 0);
    }

    /**
     * 23:59:59 of the given day as yyyy-MM-dd'T'HH:mm:ss with the zone offset.
     */
    public static String getISOEndDate(String date, String pattern) {
        return getISODate(date, pattern, 23, 59, 59);
    }

    /**
     * Text that does not match the pattern comes back unchanged; otherwise the day is set to the
     * given time in the default zone, e.g. "2024/03/01" with hour 23, minute 59 and second 59
     * gives "2024-03-01T23:59:59+08:00" in a +08:00 zone.
     */
    private static String getISODate(String date, String pattern, int hour, int minute, int second) {
        Date day = parse(date, pattern);
        if (day == null) {
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Milliseconds are cleared so that two calls for the same day give the same instant.
        calendar.set(Calendar.MILLISECOND, 0);
        return getDateString(calendar, ISO_PATTERN);
    }
}
