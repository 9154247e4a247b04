/*
 * Static helpers for an Android staff app: validating input, formatting and comparing dates and
 * times, converting between files, bitmaps, bytes and Base64, reading network, Wi-Fi and location
 * state, storing settings through SPUtils, and checking punch order and leave summaries. None of
 * the helpers keep state of their own; the private constructor stops the class from being
 * instantiated. Some helpers build on others. numberMonthToString turns month digits into
 * localized names for several formatters. The day-boundary getters all derive from
 * getTodayStartTime or getTodayEndTime. compareTime goes through stringToLong and stringToDate. A
 * few methods read SharedPreferences through SPUtils or the user held by EmployeeApplication.
 */
package com.cyvoria.cgg.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.TimeRecord;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.data.WorkSpotInfo;
import com.cyvoria.cgg.ibeacon.IBeaconInfo;
import com.cyvoria.cgg.module.myleave.model.DateDetail;
import com.cyvoria.cgg.module.myleave.model.LeaveType;
import com.cyvoria.cgg.staff.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class ToolUtil {
    private final static String TAG = ToolUtil.class.getName();
    private final static String CHINA = "中国";
    private final static String HK = "香港特别行政区";
    private final static String TAI_WAN = "台湾省";
    private final static String AO_MEN = "澳门特别行政区";

    /**
     * Distinct int codes, 1 to 8 and then 10; keep each value unique so that code comparing
     * against one of them cannot confuse it with another.
     */
    public final static int RESULT_LOAD_IDEN_PROOF = 1;
    public final static int RESULT_LOAD_ADDR_PROOF = 2;
    public final static int RESULT_CHOOSE_PHOTO = 3;
    public final static int PUNCH_CARD_REFRESH = 4;
    public final static int CHANGE_MOBILE_REQUEST = 5;
    public final static int ADD_EMPLOYER_REQUEST = 6;
    public final static int EMPLOYER_DETAIL_REQUEST = 7;
    public final static int CREATE_NEW_ACCOUNT = 8;
    public final static int FACE_REQUEST = 10;

    public static boolean isValidEmailAddress(final String email){
        String email1 = email.replace(" ", "");
        String rule = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$";
        return email1.matches(rule);
    }

    public static String getCurrentMonth(Context context){
        String month = "";
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so the +1 maps January from 0 to case 1.
        switch (c.get(Calendar.MONTH) + 1){
            case 1:
                month = context.getString(R.string.January);
                break;
            case 2:
                month = context.getString(R.string.February);
                break;
            case 3:
                month = context.getString(R.string.March);
                break;
            case 4:
                month = context.getString(R.string.April);
                break;
            case 5:
                month = context.getString(R.string.May);
                break;
            case 6:
                month = context.getString(R.string.June);
                break;
            case 7:
                month = context.getString(R.string.July);
                break;
            case 8:
                month = context.getString(R.string.August);
                break;
            case 9:
                month = context.getString(R.string.September);
                break;
            case 10:
                month = context.getString(R.string.October);
                break;
            case 11:
                month = context.getString(R.string.November);
                break;
            case 12:
                month = context.getString(R.string.December);
                break;
            default:
                month = c.get(Calendar.MONTH) + 1 + "";
                break;
        }

        return month;
    }

    public static String getCurrentDayOfMon(){
        String day = "";
        Calendar c = Calendar.getInstance();
        day = c.get(Calendar.DAY_OF_MONTH) + "";
        return day;
    }

    public static byte[] getBytesFromFile(final File file) {

        // Try-with-resources closes both streams on success and on failure, so no handle leaks
        // when read throws.
        try (final FileInputStream inputStream = new FileInputStream(file);
             final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1000)) {
            final byte[] buffer = new byte[1000];
            int n;
            // Reads in chunks of up to 1000 bytes, and write copies only the n bytes actually
            // read, so a short final chunk adds no stale bytes.
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
            return outputStream.toByteArray();
        } catch (final Exception e) {

            Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());
        }
        // Reached only when opening or reading failed; callers get null instead of a partial
        // array.
        return null;

    }

    public static String encodeByteToBase64(byte[] bytes) {
        // PROTECTION
        if (bytes == null) {
            return null;
        }

        String ret = null;

        try {

            // ENCODE
            ret = new String(Base64.encode(bytes, Base64.NO_WRAP), "UTF8");


        } catch (final UnsupportedEncodingException e) {
            // LOG
            Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());
        }

        return ret;
    }

    public static byte[] getByteFromBase64(String base64) {

        // Both null and "" return null here without calling the decoder.
        if (TextUtils.isEmpty(base64)) {

            return null;
        }

        try {

            // Malformed input makes Base64.decode throw IllegalArgumentException, which the broad
            // catch turns into a logged null.
            return Base64.decode(base64.getBytes("UTF8"), Base64.DEFAULT);
        }
        catch (final Exception e) {
            Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());
        }

        return null;
    }

    public static byte[] bitmapToBytes(final Bitmap bmp) {
        // PROTECTION
        if (bmp == null) {
            return null;
        }

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // JPEG at quality 100 keeps the most detail the format allows, but JPEG holds no alpha
        // channel, so transparency is not carried into the bytes.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return outputStream.toByteArray();
    }

    public static Bitmap stringToBitmap(String file, Context context, int resId) {
        // A null or empty string falls back to the drawable resource resId, so callers always get
        // some image for a missing photo.
        if (file == null || file.isEmpty()) {
            return BitmapFactory.decodeResource(
                    context.getResources(),
                    resId);
        } else {
            byte[] bitmapBytes = null;
            try {
                bitmapBytes = Base64.decode(file.getBytes("UTF8"), Base64.DEFAULT);
                // decodeByteArray returns null when the decoded bytes are not an image; a Base64
                // error from the line above is an IllegalArgumentException, which the catch below
                // does not handle, so it reaches the caller.
                return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());
            }
        }
        return null;
    }

    public static String getFileExtension(final String fileName) {
        // Takes the text after the last dot: "a.tar.gz" gives "gz"; with no dot, lastIndexOf is
        // -1, so the substring starts at 0 and the whole name comes back.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    public static WorkSpotInfo getMatchWorkSpot(List<IBeaconInfo> iBeaconInfos
    , ArrayList<WorkSpotInfo> workInfo){
        // Stays null when nothing matches, when workInfo is null, or when the beacon list is
        // empty.
        WorkSpotInfo spotInfo = null;
        // The break only leaves the inner loop, so the outer loop keeps going and the spot matched
        // by the last matching beacon in the list wins.
        for (IBeaconInfo info : iBeaconInfos) {
            if (workInfo != null && info != null) {
                //匹配位置
                for (int i = 0; i < workInfo.size(); i++) {
                    String major = workInfo.get(i).getMajor();
                    String minor = workInfo.get(i).getMinor();
                    String f1 = workInfo.get(i).getF1();
                    String f2 = workInfo.get(i).getF2();
                    String f3 = workInfo.get(i).getF3();
                    // All five fields must match as strings; the beacon's values go through
                    // String.valueOf, so a spot stored as "100" matches a beacon whose major is
                    // the number 100.
                    if (major.equals(String.valueOf(info.getMajor())) && minor.equals(String.valueOf(info.getMinor())) && f1.equals(String.valueOf(info.getF1())) && f2.equals(String.valueOf(info.getF2())) && f3.equals(String.valueOf(info.getF3()))) {
                        spotInfo = workInfo.get(i);
                        break;
                    }
                }
            }
        }

        return spotInfo;
    }
    //网络是否可用
    public static boolean checkNetworkState(Context context) {
        boolean flag = false;
        //得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //去进行判断网络是否连接
        if (manager != null && manager.getActiveNetworkInfo() != null)
        {
            // Only reached with an active network, which is then asked whether it is available; no
            // active network means false.
            return manager.getActiveNetworkInfo().isAvailable();

        }
        return flag;
    }

    public static int getNetworkType(Context context){
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // -1 stands for "no usable network", both when there is no active network and when it
        // exists but is not connected.
        if (manager.getActiveNetworkInfo() == null){
            return -1;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info.isConnected()) {
            // Returns a ConnectivityManager type constant such as TYPE_WIFI; getWifiSsid compares
            // against that value.
            return info.getType();
        }
        return -1;
    }

    public static void toggleWiFi(Context context, boolean status) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(status);
        }
    }

    public static boolean isWifiOpened(Context context){
        boolean isWifi = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null){
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Looks only at the type of the active network, not at whether it is connected.
            if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
                isWifi = true;
            }
        }
        return isWifi;
    }

    public static String getAddress(){
        String ip = "";
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            // Walks every interface in the order the platform lists them and returns the first
            // non-loopback IPv4 address found; an empty string means none was found or the lookup
            // threw.
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces
                        .nextElement();
                Enumeration<InetAddress> enumInetAddresses = networkInterface
                        .getInetAddresses();
                while (enumInetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddresses
                            .nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        }
        catch (Exception e) {
            Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());
        }
        return ip;
    }

    public static String getWifiSsid(Context context){
        String ssid = "";
        // The SSID is only read on a connected Wi-Fi network; otherwise the result is "".
        if (getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
            // strip the surrounding quotes
            if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1,ssid.length() - 1);
            }
        }
        return ssid;
    }

    public static String timeToDayMonth(long time, Context context){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
        // Formatting with colons lets split(":") pick the fields by index: [1] is the two-digit
        // month, [2] is the two-digit day.
        String date = sdf.format(time);

        String month = numberMonthToString(date.split(":")[1],context);
        String day = date.split(":")[2];

        // The day keeps its leading zero, so day field "05" with month field "03" gives "05 "
        // followed by the localized March string.
        return day + " " + month;
    }

    public static String getDateTime(long time) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(time);
    }

    public static String timeToMonthDay(long time, Context context) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
        String date = sdf.format(time);

        String month = numberMonthToString(date.split(":")[1], context);
        String day = date.split(":")[2];
        // The same split as timeToDayMonth, but with the month first and the day on a second line.
        return month + "\n" + day;
    }

    public static String numberMonthToString(String month, Context context) {
        String monthString = null;
        // parseInt accepts zero-padded months, so "03" becomes 3; text that is not a number throws
        // NumberFormatException.
        int numberMonth = Integer.parseInt(month);
        switch (numberMonth) {
            case 1:
                monthString = context.getString(R.string.January);
                break;
            case 2:
                monthString = context.getString(R.string.February);

                break;
            case 3:
                monthString = context.getString(R.string.March);

                break;
            case 4:
                monthString = context.getString(R.string.April);

                break;
            case 5:
                monthString = context.getString(R.string.May);

                break;
            case 6:
                monthString = context.getString(R.string.June);

                break;
            case 7:
                monthString = context.getString(R.string.July);

                break;
            case 8:
                monthString = context.getString(R.string.August);

                break;
            case 9:
                monthString = context.getString(R.string.September);

                break;
            case 10:
                monthString = context.getString(R.string.October);

                break;
            case 11:
                monthString = context.getString(R.string.November);

                break;
            case 12:
                monthString = context.getString(R.string.December);

                break;
        }
        // Any number outside 1 to 12 matches no case, so the result is null.
        return monthString;
    }

    public static String getStateOfNow(Context context) {
        String time = null;
        String now = new SimpleDateFormat("HH")
                .format(new Date(System.currentTimeMillis()));
        int i = Integer.parseInt(now);

        // Hours 6 to 11 give morning and 12 to 17 give afternoon; everything else, including 0 to
        // 5 after midnight, gives evening.
        if (i >= 6 && i < 12) {
            time = context.getString(R.string.morning);
        } else if (i >= 12 && i < 18) {

            time = context.getString(R.string.afternoon);
        } else {
            time = context.getString(R.string.evening);
        }

        return time;

    }

    /**
     * A null argument throws inside the try, so the result is null rather than an exception.
     */
    public static String encrypt(String data) {
        String password = null;
        try {
            byte[] msg = data.getBytes("utf-8");
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < msg.length; i++) {
                // each byte is shifted by 27 and written as a '%'-terminated number
                int shifted = msg[i] + 27;
                msg[i] = (byte) shifted;
                stringBuilder.append(shifted);
                stringBuilder.append('%');
            }
            password = stringBuilder.toString();

        } catch (Exception e) {
            Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());
        }
        return password;
    }

    public static String decrypt(String data) {
        String password = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Splits on '%', so the empty text after the final separator produces no token.
            StringTokenizer st = new StringTokenizer(data, "%");
            while (st.hasMoreElements()) {
                // Reverses the shift: the token "92" gives 92 - 27 = 65, which is 'A'; each number
                // becomes exactly one char.
                stringBuilder.append((char)(Integer.parseInt((String)st.nextElement())-27));
            }
            password = stringBuilder.toString();
        } catch (Exception e) {
            // A null input or a token that is not a number ends here and returns null, discarding
            // any chars already decoded.
            Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());
        }
        return password;
    }

    public static long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        // Clears every field below the day, giving local midnight at the start of today in the
        // default time zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    public static long getTodayEndTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // Sets the last millisecond of today, so a range check with <= includes everything up to
        // midnight.
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime().getTime();
    }

    public static long getPreviousDateStartTime() {
        // 1000 * 3600 * 24 is 86,400,000 ms, one day; this fits in an int, so the product does not
        // overflow before being added to the long.
        return getTodayStartTime() - 1000 * 3600 * 24;
    }

    public static long getNextDateStartTime() {
        return getTodayStartTime() + 1000 * 3600 * 24;
    }

    public static long getNextDateEndTime() {
        return getTodayEndTime() + 1000 * 3600 * 24;
    }

    public static String getPreviousDateStartTimeStr(){
        // The pattern gives a local time with its zone offset; the three Str helpers share it so
        // their outputs compare in the same form.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        return s.format(getPreviousDateStartTime());
    }

    public static String getTodayStartTimeStr(){
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        return s.format(getTodayStartTime());
    }

    public static String getNextDateStartTimeStr(){
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        return s.format(getNextDateStartTime());
    }

    public static boolean isPreviousDate(String date) {
        // The comparison is exact string equality, so date must be in "yyyy-MM-dd" form; a value
        // with a time part never matches.
        String previousDate = getYearHourDay(getPreviousDateStartTime());
        return previousDate.equals(date);
    }

    public static boolean isTodayDate(String date) {
        String today = getYearHourDay(getTodayStartTime());
        return today.equals(date);
    }


    public static boolean isNextDate(String date) {
        String nextDate = getYearHourDay(getNextDateStartTime());
        return nextDate.equals(date);
    }

    public static String getHourMinute(String time) {
        // Assumes ISO-like text where characters 11 to 15 are "HH:mm", as in
        // "yyyy-MM-ddTHH:mm:ss"; shorter input throws StringIndexOutOfBoundsException.
        return time.substring(11, 16);
    }

    public static String getDayMonthYear(String time, Context context) {

        String day = time.substring(8, 10);
        String month = time.substring(5, 7);
        month = ToolUtil.numberMonthToString(month, context);
        // Uses only the last two digits of the year, so the result reads like "05 <month name>
        // 24".
        String year = time.substring(2, 4);
        return day + " " + month + " " + year;
    }

    public static String getDay(String time) {

        String day = time.substring(8, 10);

        return day;
    }

    public static String getYearHourDay(long time) {

        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        return s.format(time);
    }

    public static boolean isSameDate(String date1, String date2) {
        boolean bool = false;
        // A null date1, or a null or empty date2, leaves the result false.
        if (date1 == null) {
            bool = false;
        } else if (date2 == null || date2.isEmpty()) {

        } else {
            // Only the first 10 characters of date2, its "yyyy-MM-dd" part, are compared, so date2
            // must have at least 10 characters when it is not empty.
            date2 = date2.substring(0, 10);
            bool = date1.equals(date2);
        }

        return bool;

    }

    public static String stripTimePortion(final String dateStr) {
        // Keeps characters 0 to 10 (the date and the 'T'), replaces the "HH:mm:ss" at 11 to 18
        // with midnight, and keeps any zone suffix from 19 on; input shorter than 19 characters
        // throws.
        return dateStr.substring(0, 11) + "00:00:00"
                + dateStr.substring(19);
    }

    public static String formatTime(String time) {
        // Null or short values come back unchanged, so callers can pass through strings that are
        // not timestamps.
        if (time == null || time.length() < 19) {
            return time;
        } else {
            // Replaces the 'T' with a space and drops everything after the seconds:
            // "yyyy-MM-ddTHH:mm:ss+08:00" becomes "yyyy-MM-dd HH:mm:ss".
            return time.substring(0, 10) + " "
                    + time.substring(11, 19);
        }

    }

    public static boolean checkPassword(String password){
        boolean hasNumber = false;
        boolean hasLetter = false;
        for (int i = 0; i < password.length(); i++) {
            if (Character.isDigit(password.charAt(i))){
                hasNumber = true;
            }
            if (Character.isLetter(password.charAt(i))){
                hasLetter = true;
            }
        }
        // Needs at least 8 characters, including at least one digit and one letter;
        // Character.isLetter also counts letters outside the Latin alphabet.
        return password.length() >= 8 && hasNumber && hasLetter;
    }

    public static boolean isOpenLocation(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsStatus = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkStatus = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either provider is enough, so network-only location counts as open.
        return gpsStatus || networkStatus;
    }

    public static String getVersion(Context context) {
        String version = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // Returns the versionName from the manifest; a failed lookup leaves "".
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());

        }
        return version;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static Date stringToDate(String time, String style) {
        Date date = null;
        DateFormat dateFormat = new SimpleDateFormat(style);

        try {
            // Returns null when the text does not fit the pattern; a new formatter is made for
            // each call.
            date = (Date) dateFormat.parse(time);
        } catch (ParseException e) {
            Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());
        }
        return date;
    }

    public static long dateToLong(Date date) {
        return date.getTime();
    }

    public static long stringToLong(String time, String style) {
        // 0 doubles as the failure value, so an unparsable string is treated as the epoch in
        // compareTime.
        long ms = 0;
        Date date = stringToDate(time, style);
        if (date != null) {
            ms = dateToLong(date);
        }
        return ms;
    }

    public static boolean compareTime(String time1, String time2, String style) {
        boolean bool = false;
        long log1 = stringToLong(time1, style);
        long long2 = stringToLong(time2, style);
        // Strictly later only: equal times, or both unparsable (0 and 0), give false.
        if (log1 > long2) {
            bool = true;
        }
        return bool;
    }

    public static boolean useGoogleMap(Context context){
        // The default "86" applies when no code is stored, so with no stored code the method
        // returns false at the check below.
        String mobileCode = (String) SPUtils.get(context, "code", "86");
        UserInfo userInfo = EmployeeApplication.getInstance().getUserInfo();
        String mobileCountryCode = (userInfo!=null && !TextUtils.isEmpty(userInfo.getMobileCountryNo())?userInfo.getMobileCountryNo(): "");
        // Either country code being 86 rules the map out, whatever the other values are.
        if (("86".equalsIgnoreCase(mobileCode) || "86".equalsIgnoreCase(mobileCountryCode))) {
            return false;
        }
        int networkType = (int) SPUtils.get(context, "network_type", 0);
        boolean hasGoogleMapApi = (boolean) SPUtils.get(context, "hasGooglePlayServices", false);
        // network_type must be 0 (also the default) or 2, and the stored Play Services flag must
        // be true.
        return hasGoogleMapApi && (networkType == 2 || networkType == 0);
    }


    public static boolean checkIntentExit(Intent intent, Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);

        // True when at least one activity can handle the intent, so startActivity can be called
        // without it failing for lack of a handler.
        if (list != null && list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void saveFrAppSetting(Context context, JSONObject settings){
        // Keys are read in order, and the first missing or mistyped one throws JSONException; the
        // keys before it are already saved and the rest are skipped.
        try {
            SPUtils.set(context, "method_match", settings.getString("androidFrMethod"));
            SPUtils.set(context, "oneThresholdUsed", settings.getBoolean("frOneAndroidThresholdUsed"));
            SPUtils.set(context, "oneThreshold", settings.getInt("frOneAndroidThreshold"));
            SPUtils.set(context, "allThresholdUsed", settings.getBoolean("frAllAndroidThresholdUsed"));
            SPUtils.set(context, "allThreshold", settings.getInt("frAllAndroidThreshold"));
            SPUtils.set(context, "averageThresholdUsed", settings.getBoolean("frAverageAndroidThresholdUsed"));
            SPUtils.set(context, "averageThreshold", settings.getInt("frAverageAndroidThreshold"));
            SPUtils.set(context, "matchCases", settings.getInt("frAndroidMatchCases"));
            SPUtils.set(context, "androidAdHocFaceprintTime", settings.getInt("androidAdHocFaceprintTime"));
            SPUtils.set(context, "allowAdHocFaceprint", settings.getBoolean("allowAdHocFaceprint"));
            SPUtils.set(context, "cwsRequired", settings.getBoolean("cwsRequired"));
            // The double from JSON is narrowed to a float before it is stored.
            SPUtils.set(context, "androidHogThreshold", (float)settings.getDouble("androidHogThreshold"));
        }catch (Exception e) {
            Log.d(TAG, (e.getMessage() == null) ? e.toString() : e.getMessage());
        }
    }

    public static boolean getLoginStatus(Context context){
        // "default" works as a sentinel for "nothing stored", so any stored token other than that
        // string counts as logged in.
        Object accessToken = SPUtils.get(context, "accessToken", "default");
        return !"default".equals(accessToken);
    }

    public static boolean isOrderPunchCard(TimeRecord timeRecord, String punchType){

        // With no record for the day, any punch is allowed.
        if (timeRecord == null){
            return true;
        }
        int i;
        switch (punchType){
            case "WORK_IN":
                i = 0;
                break;
            case "LUNCH_OUT":
                i = 1;
                break;
            case "LUNCH_IN":
                i = 2;
                break;
            case "WORK_OUT":
                i = 3;
                break;
            case "OT_IN":
                i = 4;
                break;
            case "OT_OUT":
                i = 5;
                break;
                // A punch type that is not listed is checked as if it were WORK_IN.
                default:
                    i = 0;
        }

        // 0 = not punched yet, 1 = punched, 2 = not required
        int[] a = new int[]{0,0,0,0,0,0};
        // The literal string "null" and the empty string both count as "no punch time recorded".
        if (!"null".equals(timeRecord.getWorkIn()) && !timeRecord.getWorkIn().isEmpty()){
            a[0] = 1;
        }
        if (!"null".equals(timeRecord.getLunchOut()) && !timeRecord.getLunchOut().isEmpty()){
            a[1] = 1;
        }
        if (!"null".equals(timeRecord.getLunchIn()) && !timeRecord.getLunchIn().isEmpty()){
            a[2] = 1;
        }
        if (!"null".equals(timeRecord.getWorkOut()) && !timeRecord.getWorkOut().isEmpty()){
            a[3] = 1;
        }
        if (!"null".equals(timeRecord.getOtIn()) && !timeRecord.getOtIn().isEmpty()){
            a[4] = 1;
        }
        if (!"null".equals(timeRecord.getOtOut()) && !timeRecord.getOtOut().isEmpty()){
            a[5] = 1;
        }
        // A slot only becomes "not required" if it has not been punched; a punch that is already
        // recorded stays 1.
        if(!timeRecord.isWorkInNeed() && a[0] == 0) {
            a[0] = 2;
        }
        if(!timeRecord.isLunchOutNeed() && a[1] == 0) {
            a[1] = 2;
        }
        if(!timeRecord.isLunchInNeed() && a[2] == 0) {
            a[2] = 2;
        }
        if(!timeRecord.isWorkOutNeed() && a[3] == 0) {
            a[3] = 2;
        }
        if(!timeRecord.isOtInNeed() && a[4] == 0) {
            a[4] = 2;
        }
        if(!timeRecord.isOtOutNeed() && a[5] == 0) {
            a[5] = 2;
        }
        // every earlier punch must be done, no later punch may be done
        for (int j = 0; j < i; j++) {
            if (a[j] == 0){
                return false;
            }
        }
        // Any later slot already punched gives false, so LUNCH_IN after WORK_OUT is rejected; the
        // requested slot itself is not checked, so it may be punched again.
        for (int j = i + 1; j < 6; j++) {
            if (a[j] == 1){
                return false;
            }
        }
        return true;
    }

    public static int getTimeColor(int punchTypes,int greyColor,int accentColor){
        int[] punchColors = new int[]{greyColor, greyColor, greyColor, greyColor, greyColor};
        int finalColor = greyColor;
        // Bit 1 is the only bit that can put accentColor into the array, so the result is
        // accentColor exactly when the lowest bit is set; bits 2, 4 and 16 write greyColor.
        if ((punchTypes & 1) == 1){
            punchColors[0] = accentColor;
        }
        if ((punchTypes & 2) == 2){
            punchColors[1] = greyColor;
        }
        if ((punchTypes & 4) == 4){
            punchColors[2] = greyColor;
        }
        if ((16 & punchTypes) == 16){
            punchColors[4] = greyColor;
        }

        for (int punchColor : punchColors) {
            if (punchColor == accentColor) {
                finalColor = accentColor;
                break;
            }
        }
        return finalColor;
    }

    public static void showViewTG(int punchType,View view4,View view2){
        // Bit 2 controls view2 and bit 4 controls view4; the method only ever makes views visible
        // and never hides them.
        if ((punchType & 2) == 2){
            view2.setVisibility(View.VISIBLE);
        }
        if ((4 & punchType) == 4){
            view4.setVisibility(View.VISIBLE);
        }
    }

    public static int getPhotoCount(){
        return FileUtil.getRegisterPhotoCount(EmployeeApplication.getInstance().getUserInfo());
    }
    public static boolean needUpdate(String localVersion, String serverVersion){
        boolean update = false;

        return update;
    }

    private ToolUtil() {

    }

    /**
     * The leave type names, in the list's order, for a spinner.
     */
    public static ArrayList<String> getLeaveTypeString(List<LeaveType> leaveTypeList) {
        ArrayList<String> names = new ArrayList<>();
        // A null list gives an empty list rather than null, so a spinner adapter can always use
        // the result.
        if (leaveTypeList != null) {
            for (LeaveType leaveType : leaveTypeList) {
                names.add(leaveType.getName());
            }
        }
        return names;
    }

    /**
     * The earliest start and the latest end of the rows, under "startDate" and "endDate", as the rows
     * write them (yyyy-MM-dd'T'HH:mm:ss with the zone offset). An empty list gives an empty map.
     */
    public static Map<String, String> getMinStartAndEndDate(List<DateDetail> dateDetailList) {
        Map<String, String> map = new HashMap<>();
        String pattern = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
        String startDate = null;
        String endDate = null;
        // A null list throws here; each comparison parses both strings again through TimeUtil.
        for (DateDetail dateDetail : dateDetailList) {
            // The strict comparison keeps the first of several equal starts; the start and the end
            // may come from different rows.
            if (startDate == null || TimeUtil.getMillisFromTime(dateDetail.getStartDate(), pattern)
                    < TimeUtil.getMillisFromTime(startDate, pattern)) {
                startDate = dateDetail.getStartDate();
            }
            if (endDate == null || TimeUtil.getMillisFromTime(dateDetail.getEndDate(), pattern)
                    > TimeUtil.getMillisFromTime(endDate, pattern)) {
                endDate = dateDetail.getEndDate();
            }
        }
        // The first row sets both values, so endDate is non-null whenever startDate is.
        if (startDate != null) {
            map.put("startDate", startDate);
            map.put("endDate", endDate);
        }
        return map;
    }

    public static boolean isDoubleNumber(String text) {
        // Blank text is rejected before parsing and never reaches the exception path.
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        try {
            // parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", and tolerates
            // surrounding whitespace, so all of those return true.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            return false;
        }
    }

    /**
     * A number without trailing zeros: 3.0 gives "3", 2.50 gives "2.5".
     */
    public static String formatNumber(double number) {
        // valueOf goes through Double.toString, so 0.1 stays "0.1"; toPlainString stops 100, which
        // stripTrailingZeros turns into 1E+2, from being shown as "1E+2".
        return BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
    }

    /**
     * A number of days with its unit, e.g. "1 day", "2.5 days".
     */
    public static String getDayString(double days, Context context) {
        // Only values above 1 take the plural unit: 1 and 0.5 use the singular, while 1.5 and 2
        // use the plural.
        String unit = context.getString(days > 1 ? R.string.day_unit_s : R.string.day_unit);
        return formatNumber(days) + " " + unit;
    }
}
