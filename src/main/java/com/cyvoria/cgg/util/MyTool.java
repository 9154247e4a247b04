/*
 * Static helpers for the staff app: local-date and month-name formatting, file, stream, bitmap and
 * Base64 conversion, network, Wi-Fi, Bluetooth and location checks, matching scanned beacons to
 * work spots, email and password checks, a byte-shift text encoding and per-app traffic totals.
 * Most methods stand alone, but a few feed others: numberMonthToString serves every month
 * formatter, getNetworkType gates both Wi-Fi readers, the today start and end times anchor every
 * day-range test, and getUid feeds the traffic counters. The only shared state is the static
 * popup, which showProgress sets and hideProgress dismisses, so those two must be called in that
 * order. Dates use the default time zone through Calendar and SimpleDateFormat.
 */
package com.cyvoria.cgg.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvoria.cgg.data.WorkSpotInfo;
import com.cyvoria.cgg.ibeacon.IBeaconInfo;
import com.cyvoria.cgg.staff.R;
import com.google.android.gms.maps.GoogleMap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class MyTool {
	/** Check whether email address is valid */
	public static boolean isValidEmailAddress(String mail) {

		String tempMail = mail.replace(" ", "");
		String emailPattern = "[0-9a-zA-Z_.\\-]+@[0-9a-zA-Z_\\-]+(\\.["
				+ "0-9a-zA-Z_\\-]+){1,}";

		return tempMail.matches(emailPattern);

	}

	/** get month of now in string value */
	public static String getCurrentMonth(Context context) {
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 to line up with the cases; the
		// names come from string resources and follow the device locale.
		int monthI = Calendar.getInstance().get(Calendar.MONTH) + 1;
		String moth = null;
		switch (monthI) {
		case 1:
			moth = context.getString(R.string.January);
			break;
		case 2:
			moth = context.getString(R.string.February);
			break;
		case 3:
			moth = context.getString(R.string.March);
			break;
		case 4:
			moth = context.getString(R.string.April);
			break;
		case 5:
			moth = context.getString(R.string.May);
			break;
		case 6:
			moth = context.getString(R.string.June);
			break;
		case 7:
			moth = context.getString(R.string.July);
			break;
		case 8:
			moth = context.getString(R.string.August);
			break;
		case 9:
			moth = context.getString(R.string.September);
			break;
		case 10:
			moth = context.getString(R.string.October);
			break;
		case 11:
			moth = context.getString(R.string.November);
			break;
		case 12:
			moth = context.getString(R.string.December);
			break;
		default:
			moth = monthI + "";
		}
		return moth;
	}
	
	/** get month from time in string value */
	public static String getMonthFromTime(long time, Context context  ) {
		// The long is read as epoch milliseconds in the default time zone; "MM" gives two digits
		// such as "03", which numberMonthToString parses to 3.
		String month = new SimpleDateFormat("MM")
				.format(time);
		return numberMonthToString(month, context);
	}

	/** get year of now in string value */
	public static String getCurrentYear() {
		int yearI = Calendar.getInstance().get(Calendar.YEAR);
		return "" + yearI;
	}

	/** get day of month now in string value */
	public static String getCurrentDayOfMon() {
		int dayI = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		return "" + dayI;
	}

	/**
	 * Holds the popup from the latest showProgress call; a second call replaces the reference, so
	 * hideProgress can dismiss only the newest popup.
	 */
	private static PopupWindow popupWindow;

	/** show progress bar */
	public static void showProgress(View current, Context context, String tips) {
		// A null parent is used because the popup itself supplies the full-screen MATCH_PARENT
		// size.
		View v = LayoutInflater.from(context).inflate(R.layout.pop_progressbar,
				null);
		// The true argument makes the popup focusable, so it takes focus from the window beneath
		// while shown.
		popupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		TextView tvContent = (TextView) v.findViewById(R.id.tvContent);
		// Null or empty tips hide the text view entirely instead of leaving a blank line.
		if (tips != null && !tips.isEmpty()) {
			tvContent.setText(tips);
		} else {
			tvContent.setVisibility(View.GONE);
		}

		popupWindow.setTouchable(true);
		// Returning false consumes nothing, so touches go on to the popup's normal handling.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		// current must be attached to a window, because showAtLocation uses its window token.
		popupWindow.showAtLocation(current, Gravity.CENTER, 0, 0);
	}

	/** hide progress bar */
	public static void hideProgress() {
		// Relies on showProgress having run first; until then popupWindow is null.
		popupWindow.dismiss();
	}

	/** get byte array of file */
	public static byte[] getBytesFromFile(String fileName) {
		// Reads the whole file into memory in 1000-byte chunks; a missing file or a read error
		// gives null instead of an exception.
		File file = new File(fileName);
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			// read returns -1 only at end of stream, and n may be less than 1000, so only the
			// first n bytes of each chunk are copied.
			while ((n = fileInputStream.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fileInputStream.close();
			bos.close();
			return bos.toByteArray();

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}

		return null;
	}

	/** get byte array of file */
	public static byte[] getBytesFromFile(File file) {
		try {
			// Same chunked read as the path overload, taking the File directly; null on failure.
			FileInputStream fileInputStream = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fileInputStream.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fileInputStream.close();
			bos.close();
			return bos.toByteArray();

		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}

		return null;
	}

	/** get byte array from assets file */
	public static byte[] getBytesFromAssetsFile(InputStream inputStream) {
		// Drains the given stream fully and closes it, so callers must not read it afterwards;
		// null when reading fails.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = inputStream.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			inputStream.close();
			bos.close();
			return bos.toByteArray();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
		return null;
	}

	/** get file from byte array */
	public static File getFileFromBytes(byte[] b, String outputFile) {
		// Writes the bytes to outputFile, replacing any content there, and returns that File; null
		// comes back if opening, writing or closing fails.
		BufferedOutputStream stream = null;
		File file = null;
		try {
			file = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
					file = null;
				}
			}
		}
		return file;
	}

	/** encode byte array to base 64 string */
	public static String encodeByteToBase64(byte[] byteArray) {
		String byteString = null;
		if (byteArray != null) {
			try {
				// NO_WRAP keeps the output on one line; Base64 output is ASCII, so reading it as
				// UTF-8 keeps every character. Null input returns null.
				byteString = new String(Base64.encode(byteArray,
						Base64.NO_WRAP), "UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return byteString;
	}

	/** Bitmap to byte array */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		byte[] bitmapdata = null;
		if (bitmap != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG setting; JPEG holds no alpha, so transparent pixels
			// are not kept.
			bitmap.compress(CompressFormat.JPEG, 100, bos);
			bitmapdata = bos.toByteArray();
		}
		return bitmapdata;
	}

	/** Base64 String to bitmap */
	public static Bitmap StringToBitmap(String string, Context context,
			int resourcesId) {
		byte[] byteArray = null;
		Bitmap bitmap = null;
		// Null or empty text falls back to the bitmap in resourcesId, so missing data still yields
		// a placeholder image.
		if (string == null || string.isEmpty()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					resourcesId);
		} else {
			try {
				// DEFAULT decoding tolerates line breaks, and text made by encodeByteToBase64 with
				// NO_WRAP decodes as well.
				byteArray = Base64.decode(string.getBytes("UTF8"),
						Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
					byteArray.length);

		}
		return bitmap;
	}

	/** Base64 to bitmap */
	public static Bitmap Base64ToBitmap(byte[] base64) {
		Bitmap bitmap = null;
		// Takes the Base64 text as bytes; BitmapFactory returns null when the decoded bytes are
		// not an image format it knows.
		byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
		bitmap = BitmapFactory.decodeByteArray(decodedString, 0,
				decodedString.length);
		return bitmap;
	}

	static public String getFileExtension(String f) {
		// Returns the text after the last dot, so "photo.jpg" gives "jpg"; with no dot lastIndexOf
		// is -1 and substring(0) returns the whole name, so "readme" stays "readme".
		return f.substring(f.lastIndexOf(".") + 1);
	}

	/**
	 * Integer codes 1 to 11 follow, each a different value, so results tagged with them can be
	 * told apart.
	 */
	public static int RESULT_LOAD_IDEN_PROOF = 1;

	public static int RESULT_LOAD_ADDR_PROOF = 2;

	public static int RESULT_CHOOSE_PTOHO = 3;

	public static int PUNCHCARD_REFRESH = 4;

	public static int CHANGE_MOBILE_REQUEST = 5;
	public static int ADD_EMPLOYER_REQUEST = 6;
	public static int EMPLOYER_DETAIL_REQUEST = 7;
	public static int CREATE_NEW_ACCOUNT = 8;
	public static int CHANGE_WORK_DETAIL_REQUEST = 9;
	public static int FACE_REQUEST = 10;
	public static int OPEN_LOCATION_SERVICE_REQUEST = 11;

	/** judge whether ibeacon is match with workspot */
	public static WorkSpotInfo getWorkSpotInfoFromMatch(
			ArrayList<IBeaconInfo> mLeDevices,
			ArrayList<WorkSpotInfo> workSpotInfo) {
		// Every beacon is checked against every work spot by name; the break leaves only the inner
		// loop, so when several beacons match, the spot matched by the last one in mLeDevices is
		// returned. A null or empty workSpotInfo gives null.
		WorkSpotInfo workSpotInfoTemp = null;
		for (int i = 0; i < mLeDevices.size(); i++) {
			String iBeaconName = mLeDevices.get(i).getName();

			if (workSpotInfo != null && !workSpotInfo.isEmpty()) {
				for (int j = 0; j < workSpotInfo.size(); j++) {
					String localName = workSpotInfo.get(j).getName();
					if (iBeaconName != null && iBeaconName.equals(localName)) {
						workSpotInfoTemp = workSpotInfo.get(j);
						break;
					}
				}
			}
		}
		return workSpotInfoTemp;
	}

	/** get workspotinfo from ibeaconinfo */
	public static WorkSpotInfo getMatchWorkSpot(IBeaconInfo info,
			ArrayList<WorkSpotInfo> workSpotInfo) {
		WorkSpotInfo workSpotInfoTemp = null;
		// A null list or beacon returns null at once.
		if (workSpotInfo == null || info == null) {
			return workSpotInfoTemp;
		}
		for (int i = 0; i < workSpotInfo.size(); i++) {
			String major = workSpotInfo.get(i).getMajor();
			String minor = workSpotInfo.get(i).getMinor();
			String f1 = workSpotInfo.get(i).getF1();
			String f2 = workSpotInfo.get(i).getF2();
			String f3 = workSpotInfo.get(i).getF3();
			// Beacon values pass through String.valueOf before comparing, so a major of 100
			// matches a stored "100" but not "0100"; all five fields must be equal, and the first
			// matching spot wins.
			if (major.equals(String.valueOf(info.getMajor()))
					&& minor.equals(String.valueOf(info.getMinor()))
					&& f1.equals(String.valueOf(info.getF1()))
					&& f2.equals(String.valueOf(info.getF2()))
					&& f3.equals(String.valueOf(info.getF3()))) {
				workSpotInfoTemp = workSpotInfo.get(i);
				break;
			}
		}
		return workSpotInfoTemp;
	}

	/** check network is available */
	public static boolean checkNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean result = false;

		// getActiveNetworkInfo is null when no network is active, which gives false; otherwise the
		// network is asked whether it is available.
		if (manager != null && manager.getActiveNetworkInfo() != null) {
			result = manager.getActiveNetworkInfo().isAvailable();
		}
		return result;
	}

	public static int getNetworkType(Context context) {
		// -1 means no connected active network; otherwise the result is a ConnectivityManager type
		// constant such as TYPE_WIFI or TYPE_MOBILE.
		int result = -1;

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager.getActiveNetworkInfo() != null) {
			NetworkInfo network = manager.getActiveNetworkInfo();
			if (network.isConnected()) {
				result = network.getType();
			}
		}
		return result;
	}

	/** get wifi ip address */
	public static String getWifiMacAddress(Context context) {
		String result = "";
		// Gives the dotted IPv4 address of the Wi-Fi link, or an empty string when the connected
		// network is not Wi-Fi.
		int type = getNetworkType(context);
		if (type == ConnectivityManager.TYPE_WIFI) {
			WifiManager manager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = manager.getConnectionInfo();
			result = intToStringIp(wifiInfo.getIpAddress());
		}
		return result;
	}

	/** get wifi ssid */
	public static String getWifiSsid(Context context) {
		String result = "";
		int type = getNetworkType(context);
		if (type == ConnectivityManager.TYPE_WIFI) {
			WifiManager manager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = manager.getConnectionInfo();
			result = wifiInfo.getSSID();
			// WifiInfo reports a named network wrapped in double quotes, so "\"abc\"" becomes abc;
			// the length check leaves a single quote character unchanged.
			if (result != null && result.length() > 1
					&& result.startsWith("\"") && result.endsWith("\"")) {
				result = result.substring(1, result.length() - 1);
			}
		}
		return result;
	}

	private static String intToStringIp(int ipAddress) {

		// The int holds the first octet in its lowest byte, so shifting and masking each byte in
		// turn reads 0x0100A8C0 as 192.168.0.1.
		return (ipAddress & 0xFF) + "." + (ipAddress >> 8 & 0xFF) + "."
				+ (ipAddress >> 16 & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
	}

	/** convert timestamp to dd mm format */
	@SuppressLint("SimpleDateFormat")
	public static String timeToDayMonth(long time, Context context) {
		// Colons separate the parts so split(":") yields year, month and day at indexes 0, 1 and
		// 2; the day keeps its leading zero, giving "05" followed by the month name.
		String timeString = new SimpleDateFormat("yyyy:MM:dd").format(time);
		String month = numberMonthToString(timeString.split(":")[1], context);
		String day = timeString.split(":")[2];
		return day + " " + month;
	}

	@SuppressLint("SimpleDateFormat")
	public static String timeToMonthDay(long time, Context context) {
		// Same parts as timeToDayMonth, but the month name sits above the day on a second line.
		String timeString = new SimpleDateFormat("yyyy:MM:dd").format(time);
		String month = numberMonthToString(timeString.split(":")[1], context);
		String day = timeString.split(":")[2];
		return month + "\n" + day;
	}

	/** convert a month number to the month name, null if out of range */
	public static String numberMonthToString(String monthTemp, Context context) {
		// Integer.parseInt accepts a leading zero, so "03" gives 3; text that is not a number
		// throws NumberFormatException, and numbers outside 1 to 12 return null.
		int month = Integer.parseInt(monthTemp);
		String monthString = null;
		switch (month) {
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
		default:
			break;

		}
		return monthString;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getHourAndMinute(long timestamp) {
		// HH is the 24-hour clock, so an afternoon time shows as 14:30 rather than 02:30.
		return new SimpleDateFormat("HH:mm").format(timestamp);
	}

	public static String getStateOfNow(Context context) {
		// Only the current hour in the default time zone is read.
		String hour = new SimpleDateFormat("HH")
				.format(new Date(System.currentTimeMillis()));
		int hourInt = Integer.parseInt(hour);
		// Good Morning (6am to 12pm)
		// Good Afternoon (12pm to 6pm)
		// Good Evening (6pm onwards)
		String state;
		// Hours 6 to 11 give morning and 12 to 17 afternoon; all others, 18 to 23 and 0 to 5, give
		// evening, so hour 03 returns the evening string.
		if (hourInt >= 6 && hourInt < 12) {
			state = context.getString(R.string.morning);
		} else if (hourInt >= 12 && hourInt < 18) {
			state = context.getString(R.string.afternoon);
		} else {
			state = context.getString(R.string.evening);
		}
		return state;
	}

	/**
	 * encode a string by shifting each UTF-8 byte by 27 and joining the
	 * values with %; decrypt reverses it.
	 */

	public static String encrypt(String in) {
		String out = null;
		byte v;
		try {

			// Each UTF-8 byte is a signed Java byte; v + 27 is computed as an int and written in
			// decimal followed by %, so "A" (65) becomes "92%" and "AB" becomes "92%93%", while a
			// byte of -61 becomes "-34%".
			byte[] input = in.getBytes("utf-8");
			out = new String();
			for (int j = 0; j < input.length; j++) {
				v = input[j];
				input[j] = (byte) (v + 27);
				out = out + (v + 27) + "%";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as null input, returns null.
			out = null;
		}
		return out;
	}

	public static String decrypt(String in) {
		String out = null;
		int v;

		try {

			out = new String();
			// split the input according to %
			StringTokenizer st = new StringTokenizer(in, "%");
			while (st.hasMoreElements()) {
				v = Integer.parseInt((String) st.nextElement()) - 27;
				out = out + ((char) v);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = null;
		}
		return out;
	}

	/**
	 * check whether is the date previous one day
	 * @return true if it is previous day
	 */
	public static boolean isPreviousDate(String day) {
		boolean isRight = false;
		// 86,400,000 ms is 24 × 60 × 60 × 1000; the date compared is the local date 24 hours
		// before now in yyyy:MM:dd form, so day must use colons to match.
		long millis = 86400000; // one day total millis
		String dateF = new SimpleDateFormat("yyyy:MM:dd").format(System
				.currentTimeMillis() - millis);
		if (day.equals(dateF)) {
			isRight = true;
		}
		return isRight;
	}

	public static boolean isNextDate(String day) {
		boolean isRight = false;
		long millis = 86400000; // one day total millis
		// Same comparison, made against the moment 24 hours after now.
		String dateF = new SimpleDateFormat("yyyy:MM:dd").format(System
				.currentTimeMillis() + millis);
		if (day.equals(dateF)) {
			isRight = true;
		}
		return isRight;
	}

	public static boolean isTodayDate(String day) {
		boolean isRight = false;
		// day must be in yyyy:MM:dd form; a dash-separated date never matches.
		String dateF = new SimpleDateFormat("yyyy:MM:dd").format(System
				.currentTimeMillis());
		if (day.equals(dateF)) {
			isRight = true;
		}
		return isRight;
	}

	/**
	 * get the start time of today, 00:00:00.000
	 */
	public static long getTodayStartTime() {
		// Calendar.getInstance uses the default time zone, so this is local midnight as epoch
		// milliseconds.
		Calendar todateStart = Calendar.getInstance();
		todateStart.set(Calendar.HOUR_OF_DAY, 0);
		todateStart.set(Calendar.MINUTE, 0);
		todateStart.set(Calendar.SECOND, 0);
		todateStart.set(Calendar.MILLISECOND, 0);
		Date todayStartDate = todateStart.getTime();
		return todayStartDate.getTime();
	}

	/**
	 * get the end time of today, 23:59:59.999
	 */
	public static long getTodayEndTime() {
		// This is the last millisecond of the local day, so a check against it with <= covers the
		// whole day.
		Calendar todateend = Calendar.getInstance();
		todateend.set(Calendar.HOUR_OF_DAY, 23);
		todateend.set(Calendar.MINUTE, 59);
		todateend.set(Calendar.SECOND, 59);
		todateend.set(Calendar.MILLISECOND, 999);
		Date todayendDate = todateend.getTime();
		return todayendDate.getTime();
	}

	/**
	 * get the start time of previous date, 00:00:00.000
	 */
	public static long getPreviousDateStartTime() {
		// The neighbouring-day bounds below shift today's bounds by exactly 24 hours.
		return getTodayStartTime() - 86400000;
	}

	/**
	 * get the end time of previous date, 23:59:59.999
	 */
	public static long getPreviousDateEndTime() {
		return getTodayEndTime() - 86400000;
	}

	/**
	 * get the start time of next date, 00:00:00.000
	 */
	public static long getNextDateStartTime() {
		return getTodayStartTime() + 86400000;
	}

	/**
	 * get the end time of next date, 23:59:59.999
	 */
	public static long getNextDateEndTime() {
		return getTodayEndTime() + 86400000;
	}

	public static boolean isPreviousDate(long date) {
		// Both ends are inclusive, so a time equal to yesterday's 23:59:59.999 still counts as the
		// previous date.
		return getPreviousDateStartTime() <= date
				&& date <= getPreviousDateEndTime();
	}

	public static boolean isTodayDate(long date) {
		return getTodayStartTime() <= date && date <= getTodayEndTime();
	}

	public static boolean isNextDate(long date) {
		return getNextDateStartTime() <= date && date <= getNextDateEndTime();
	}

	/** get hour and minute from string yyyy-MM-ddTHH:mm:ssZ */
	public static String getHourMinute(String str) {

		// Characters 11 to 15 of "yyyy-MM-ddTHH:mm:ssZ" are HH:mm; a string shorter than 16 throws
		// StringIndexOutOfBoundsException.
		return str.substring(11, 16);
	}

	/** get string day month year from format yyyy-MM-ddTHH:mm:ssZ */
	public static String getDayMonthYear(String str, Context context) {
		// Fixed positions: 8 to 9 hold the day, 5 to 6 the month and 2 to 3 the two-digit year.
		String day = str.substring(8, 10);
		String month = MyTool.numberMonthToString(str.substring(5, 7), context);
		String year = str.substring(2, 4);
		return day + " " + month + " " + year;
	}

	/** get large string day month */
	public static String getMonthDay(String str, Context context) {
		String day = str.substring(8, 10);
		String month = MyTool.numberMonthToString(str.substring(5, 7), context);
		return month + "\n" + day;
	}

	/** is same date */
	public static boolean isSameDate(long date, String complete) {
		boolean isSame = false;
		// check whether the date is same
		String date1 = new SimpleDateFormat("yyyy-MM-dd").format(date);
		if (complete != null && !complete.isEmpty()) {
			String complete2 = complete.substring(0, 10);
			if (date1.equals(complete2)) {
				isSame = true;
			}
		}
		return isSame;
	}

	/** striptime */
	public static String stripTimePortion(String time) {
		// Keeps characters 0 to 10 (the date and T), writes 00:00:00 over the time at 11 to 18 and
		// keeps everything from 19 on, such as a Z suffix; the string must be at least 19
		// characters long.
		String time1 = time.substring(0, 11);
		String time2 = "00:00:00";
		String time3 = time.substring(19, time.length());
		return time1 + time2 + time3;
	}

	/**
	 * check whether the password is valid,(password must be at least 8 characters long and must
	 * contain one letter and at least one digit).
	 */
	public static boolean checkPassword(String password) {
		boolean hasDigit = false;
		boolean hasLetter = false;
		// Character.isDigit and isLetter also accept non-ASCII digits and letters, and length
		// counts UTF-16 chars; "abcdefg1" passes, while "abcdefgh" and "abc1" fail.
		for (int i = 0; i < password.length(); i++) {
			if (Character.isDigit(password.charAt(i))) {
				hasDigit = true;
			}
			if (Character.isLetter(password.charAt(i))) {
				hasLetter = true;
			}
		}
		return password.length() >= 8 && hasDigit && hasLetter;
	}

	public static boolean checkIBeacon(Context context) {
		boolean result = false;
		// The device must report the BLE feature; below API 18 the short-circuit skips the adapter
		// check.
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			final BluetoothManager mBluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (Build.VERSION.SDK_INT < 18
					|| mBluetoothManager.getAdapter() != null) {
				result = true;
			}
		}
		return result;
	}
	
	public static boolean getSystemLocationStatus(Context context) {
		
		// The setting is a comma-separated provider list; a substring test for gps or network
		// means either one enabled gives true, and null gives false.
		String str = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		if (str != null && (str.contains("gps") || str.contains("network"))) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isOPenLocation(Context context) {
		// Check Network
		boolean enableNetwork = false;
		// Check Gps
		boolean enableGps = false;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// Each provider is queried on its own, and either one enabled gives true.
		enableGps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		enableNetwork = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		return enableGps || enableNetwork;
	}

	public static boolean hasLocationPermisson(Activity activity, GoogleMap map)
			throws SecurityException {
		boolean result = false;
		PackageManager pm = activity.getPackageManager();
		// Either a coarse or a fine location grant is enough; both are checked for this app's own
		// package.
		boolean hasPerm = (PackageManager.PERMISSION_GRANTED == pm
				.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
						activity.getPackageName()))
				|| (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
						Manifest.permission.ACCESS_FINE_LOCATION,
						activity.getPackageName()));
		if (!hasPerm) {
			result = false;
		} else {
			result = true;
			if (map != null) {
				// Turns on the map's my-location layer only after a grant is found; this call is
				// where the declared SecurityException can arise.
				map.setMyLocationEnabled(true);
			}
		}
		return result;
	}

	public static boolean hasLocationPermisson(Activity activity)
			throws SecurityException {

		// Passes no map, so only the permission check runs.
		return hasLocationPermisson(activity, null);
	}

	public static String getVersion(Activity activity) {
		String strVersion = null;
		try {
			PackageManager manager = activity.getPackageManager();
			// Flags 0 asks for basic package info; versionName is returned, or null if the lookup
			// fails.
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(),
					0);
			strVersion = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return strVersion;
	}
	
	public static String getPackageName(Context context) {

		return context.getPackageName();
	}

	public static int getUid(Context context) {
		int strUid = 0;
		try {
			PackageManager packMg = context.getPackageManager();
			// Takes the uid from this app's ApplicationInfo and falls back to 0 if the lookup
			// fails.
			ApplicationInfo applicationInfo = packMg.getApplicationInfo(
					getPackageName(context), PackageManager.GET_ACTIVITIES);
			strUid = applicationInfo.uid;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return strUid;

	}

	public static long getUidTx(Context context) {
		long strUidTx = 0;
		int strUid = getUid(context);
		// TrafficStats counts bytes this uid has sent since boot; integer division by 1024 gives
		// whole KiB, so 3000 bytes gives 2, and the -1 of an unsupported device gives 0.
		strUidTx = TrafficStats.getUidTxBytes(strUid);

		return strUidTx / 1024;

	}

	public static long getUidRx(Context context) {
		long strUidRx = 0;
		int strUid1 = getUid(context);
		// Same as getUidTx, but for bytes received.
		strUidRx = TrafficStats.getUidRxBytes(strUid1);
		return strUidRx / 1024;

	}
}
