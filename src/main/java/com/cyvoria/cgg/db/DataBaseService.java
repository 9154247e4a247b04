/*
 * Keeps the app's local state in a SQLite database reached through a DataBaseHelper, behind one
 * lazily created shared instance. The public instance methods are all synchronized on that
 * instance, so calls from different threads run one after another. Save methods replace a whole
 * table, or the rows of one employment and company, by clearing and then inserting. Insert methods
 * append rows with bound arguments, and delete methods remove rows by id or by scope. Read methods
 * map cursor columns onto data objects, log and swallow exceptions, and close any cursor they
 * obtained. getTimeRecord and getFacePrintList reshape their results before returning.
 */
package com.cyvoria.cgg.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Debug;
import android.os.Looper;
import android.util.Log;
import android.util.LongSparseArray;

import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.FacePrint;
import com.cyvoria.cgg.data.JobClientSignature;
import com.cyvoria.cgg.data.JobPunchCardInfo;
import com.cyvoria.cgg.data.JobRemark;
import com.cyvoria.cgg.data.OutdoorHistoryInfo;
import com.cyvoria.cgg.data.PunchCardInfo;
import com.cyvoria.cgg.data.TimeRecord;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.data.WorkSpotInfo;
import com.cyvoria.cgg.util.ComparatorUtil;
import com.cyvoria.cgg.util.ToolUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each public instance method holds this object's monitor for its whole run. A long read such as
 * getAllPunchCard therefore blocks writers on other threads until its cursor is closed. Methods
 * that call one another, such as saveTimeRecord calling deleteTimeRecord, re-enter the same
 * monitor, which Java allows.
 */
public class DataBaseService
{

    /**
     * Prefix for the hand-built INSERT statements. Its trailing space separates it from the table
     * name, and the column list is joined straight onto the name, giving for example "insert into
     * company(id, position, ...". In every insert here the values are bound "?" arguments, so only
     * table and column names are spliced into the text.
     */
    private static final String INSERT_INTO = "insert into ";
    /**
     * Log tag for the exceptions that the read methods catch and swallow. It is the fully
     * qualified class name, while printThreadId logs under its own fixed tag.
     */
    private static final String TAG = DataBaseService.class.getName();

    /**
     * The one shared instance. It is set once by getInstance and is never cleared in this class,
     * so close() leaves it in place for later callers.
     */
    private static DataBaseService dataBaseService;

    /**
     * Opens the database file. It is set once in the constructor. Methods that do not take an
     * SQLiteDatabase argument ask it for a handle at the moment they need one, and no handle is
     * kept in a field.
     */
    private DataBaseHelper helper;

    /**
     * The method is static synchronized, so the whole call already holds the class lock. The inner
     * synchronized block takes that same lock again, and the second null test repeats the first
     * under it. The first call runs the constructor, so EmployeeApplication must be running by
     * then.
     */
    public static synchronized DataBaseService getInstance()
    {
        if (dataBaseService == null)
        {
            synchronized (DataBaseService.class)
            {
                if (dataBaseService == null)
                {
                    dataBaseService = new DataBaseService();
                }
            }
        }

        return dataBaseService;
    }

    /**
     * Builds the helper from the application context rather than from any caller's context, so the
     * helper is not tied to a short-lived screen. It requires EmployeeApplication.getInstance() to
     * return the running application.
     */
    private DataBaseService()
    {
        helper = new DataBaseHelper(EmployeeApplication.getInstance().getApplicationContext());
    }

    /**
     * Private pass-through to the helper. Every insert, clear and delete that has no handle
     * argument goes through it.
     */
    private synchronized SQLiteDatabase getWritableDatabase()
    {
        return helper.getWritableDatabase();
    }

    /**
     * Read-side pass-through, used by every getter in this class.
     */
    private synchronized SQLiteDatabase getReadableDatabase()
    {
        return helper.getReadableDatabase();
    }

    /**
     * SQLite cannot bind identifiers, so the table name is spliced into the statement text, and
     * callers must pass a plain table name. IF EXISTS makes a missing table a no-op instead of an
     * error. If a table that a getter later queries is dropped, that getter's query fails, and the
     * failure is only logged by its catch block.
     */
    public synchronized void dropTable(String table)
    {
        getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + table);
    }

    public synchronized void clearTable(String table)
    {
        // Removes every row but keeps the table and its schema, unlike dropTable. The name is
        // spliced in the same way. saveCompany and saveCompanyList call it first so that each save
        // replaces the whole table.
        getWritableDatabase().execSQL("delete from " + table);
    }

    /**
     * Replaces the single stored company. The table is emptied before the null check, so passing
     * null leaves it empty, and the next getCompany returns null.
     */
    public synchronized void saveCompany(Company company)
    {
        clearTable("company");

        // Only logs while a debugger is attached; see printThreadId.
        printThreadId();
        if (company != null)
        {
            // The two booleans are stored as 1 or 0, and getCompany reads them back with "> 0".
            // The nine columns, the nine placeholders and the nine array entries must stay in the
            // same order, because execSQL binds by position.
            getWritableDatabase().execSQL(INSERT_INTO + "company"
                            + "(id, position, companyCode,"
                            + "companyName,department,"
                            + "encodedLogo,"
                            + "companyId,"
                            + "isApprove,addressApprove)"
                            + " values(?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            company.getId(),
                            company.getPosition(),
                            company.getCompanyCode(),
                            company.getCompanyName(),
                            company.getDepartment(),
                            company.getEncodedLogo(),
                            company.getCompanyId(),
                            company.isApprove() ? 1 : 0,
                            company.isAddressApprove() ? 1 : 0,
                    });
        }
    }

    /**
     * Debug aid that logs which DataBaseService method ran on which thread. It returns at once
     * unless a debugger is attached, so a normal run costs only that one check.
     */
    private void printThreadId()
    {
        if (!Debug.isDebuggerConnected())
        {
            return;
        }

        // Element 3 of the stack trace is taken to be the calling DataBaseService method. Wrapping
        // this call in another helper method would shift the frames and log the wrong name.
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        // Logs the caller's name, the numeric thread id, and whether the current thread is the
        // main looper's thread. While debugging, this shows database work running on the UI
        // thread.
        Log.d("DataBaseService Method",
                traces[3].getMethodName() + " : " + Thread.currentThread().getId()
                        + " , MainThread: " + (Thread
                        .currentThread() == Looper.getMainLooper().getThread()));
    }

    /**
     * Reads back the row written by saveCompany. Each loop pass builds a fresh Company, so if
     * several rows exist, the last one in cursor order is returned. With no rows, or an exception
     * before the first row, the result is null.
     */
    public synchronized Company getCompany()
    {
        printThreadId();

        Company company = null;

        Cursor cursor = null;
        try
        {
            // All-null arguments select every column of every row, with no filter and no ordering.
            cursor = getReadableDatabase()
                    .query("company", null, null, null, null, null, null);
            // The loop also checks for a null cursor. moveToNext starts before the first row, so
            // an empty table skips the body and company stays null.
            while (cursor != null && cursor.moveToNext())
            {
                company = new Company();
                // The id is read with getLong, which matches how saveCompany bound
                // company.getId().
                company.setId(cursor.getLong(cursor.getColumnIndex("id")));
                company.setPosition(
                        cursor.getString(cursor.getColumnIndex("position")));
                company.setCompanyCode(
                        cursor.getString(cursor.getColumnIndex("companyCode")));
                company.setCompanyName(
                        cursor.getString(cursor.getColumnIndex("companyName")));
                company.setDepartment(
                        cursor.getString(cursor.getColumnIndex("department")));
                company.setEncodedLogo(
                        cursor.getString(cursor.getColumnIndex("encodedLogo")));
                company.setCompanyId(
                        cursor.getLong(cursor.getColumnIndex("companyId")));
                // Any positive stored integer counts as true here. getUserInfo, getAllPunchCard
                // and getAllJobSignature test their flags with "== 1" instead.
                company.setApprove(
                        cursor.getInt(cursor.getColumnIndex("isApprove")) > 0);
                company.setAddressApprove(
                        cursor.getInt(cursor.getColumnIndex("addressApprove")) > 0);
            }
        }
        catch (Exception e)
        {
            // Any exception from the query or from a column read is only logged at debug level. If
            // it happens partway through a row, the partly filled Company is returned.
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        finally
        {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return company;
    }

    /**
     * Uses the same clear-then-insert scheme as saveCompany. The table is cleared even when
     * userInfo is null, so getUserInfo then returns null.
     */
    public synchronized void saveUserInfo(UserInfo userInfo)
    {
        clearTable("userInfo");

        printThreadId();

        if (userInfo != null)
        {
            // The flag is stored as 1 or 0, and getUserInfo turns it back into a boolean with "==
            // 1".
            int storePhoto = userInfo.isStorePhoto() ? 1 : 0;
            // Sixteen columns, sixteen placeholders and sixteen array entries. The array order
            // must match the column list exactly, since binding is by position.
            getWritableDatabase().execSQL(INSERT_INTO + "userInfo"
                            + " (id, mobileNo, name,"
                            + "regDate,"
                            + "frPhotoId,"
                            + "token,"
                            + "friendlyName,"
                            + "email,"
                            + "encodedIcon,"
                            + "storePhoto,"
                            + "mobileCountryNo,"
                            + "frPhotoId1,"
                            + "frPhotoId2,"
                            + "frPhotoId3,"
                            + "frPhotoId4,"
                            + "frPhotoId5)"
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            userInfo.getId(),
                            userInfo.getMobileNo(),
                            userInfo.getName(),
                            userInfo.getRegDate(),
                            userInfo.getFrPhotoId(),
                            userInfo.getToken(),
                            userInfo.getFriendlyName(),
                            userInfo.getEmail(),
                            userInfo.getEncodedIcon(),
                            storePhoto,
                            userInfo.getMobileCountryNo(),
                            userInfo.getFrPhotoId1(),
                            userInfo.getFrPhotoId2(),
                            userInfo.getFrPhotoId3(),
                            userInfo.getFrPhotoId4(),
                            userInfo.getFrPhotoId5()
                    });
        }
    }

    /**
     * Maps the userInfo row back into an object. If several rows exist, the last one wins. A null
     * result means there was no row, or an exception occurred before the first row.
     */
    public synchronized UserInfo getUserInfo()
    {
        printThreadId();

        UserInfo userInfo = null;

        Cursor cursor = null;
        try
        {
            cursor = getReadableDatabase()
                    .query("userInfo", null, null, null, null, null, null);
            // As in getCompany, a fresh UserInfo is created for each row, so only the final row's
            // values survive the loop.
            while (cursor != null && cursor.moveToNext())
            {
                userInfo = new UserInfo();
                userInfo.setId(cursor.getLong(cursor.getColumnIndex("id")));
                userInfo.setMobileNo(
                        cursor.getString(cursor.getColumnIndex("mobileNo")));
                userInfo.setName(
                        cursor.getString(cursor.getColumnIndex("name")));
                userInfo.setRegDate(
                        cursor.getString(cursor.getColumnIndex("regDate")));
                userInfo.setFrPhotoId(
                        cursor.getLong(cursor.getColumnIndex("frPhotoId")));
                userInfo.setToken(cursor.getString(cursor.getColumnIndex("token")));
                userInfo.setFriendlyName(
                        cursor.getString(cursor.getColumnIndex("friendlyName")));
                userInfo.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                userInfo.setEncodedIcon(
                        cursor.getString(cursor.getColumnIndex("encodedIcon")));
                int storePhoto = cursor.getInt(cursor.getColumnIndex("storePhoto"));
                // Only a stored 1 reads as true; 0 or any other value gives false.
                userInfo.setStorePhoto(storePhoto == 1);

                // The five extra photo ids and the country number are read the same way as the
                // other columns. If a column read throws, the catch below keeps whatever had been
                // set up to that point.
                userInfo.setMobileCountryNo(cursor.getString(cursor.getColumnIndex("mobileCountryNo")));
                userInfo.setFrPhotoId1(cursor.getLong(cursor.getColumnIndex("frPhotoId1")));
                userInfo.setFrPhotoId2(cursor.getLong(cursor.getColumnIndex("frPhotoId2")));
                userInfo.setFrPhotoId3(cursor.getLong(cursor.getColumnIndex("frPhotoId3")));
                userInfo.setFrPhotoId4(cursor.getLong(cursor.getColumnIndex("frPhotoId4")));
                userInfo.setFrPhotoId5(cursor.getLong(cursor.getColumnIndex("frPhotoId5")));
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return userInfo;
    }

    /**
     * Closes the handle obtained from the helper. The singleton itself stays alive, so any later
     * call here goes through the helper again to get a database.
     */
    public synchronized void close()
    {
        if (helper != null)
        {
            getWritableDatabase().close();
        }
    }

    /**
     * Appends one punch record. Unlike the save methods, nothing is cleared first, so repeated
     * calls accumulate rows until deletePunchCard removes them. A null argument writes nothing.
     */
    public synchronized void insertPunchCard(PunchCardInfo punchCardInfo)
    {
        printThreadId();

        if (punchCardInfo != null)
        {
            // The id column is not supplied, so its value comes from the table definition.
            // getAllPunchCard reads it back, and deletePunchCard keys on it. The twenty-two
            // columns must stay aligned with the twenty-two values below; the three booleans are
            // written as 1 or 0.
            getWritableDatabase().execSQL(INSERT_INTO + "punchCard"
                            + "(employmentId, gpsLat, "
                            + "gpsLong,"
                            + "recordTime,"
                            + "outfield,"
                            + "workDetail,"
                            + "ipAddress,"
                            + "ssid,"
                            + "companyId,"
                            + "employeeId,"
                            + "cardType,"
                            + "recordDate,"
                            + "frPhotoId,"
                            + "frIndex,"
                            + "workspotId,"
                            + "encodedImage,"
                            + "extension,"
                            + "address,"
                            + "batteryLevel,"
                            + "isAdHocFacePrint,"
                            + "isBiometric,"
                            + "deviceId)"

                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            punchCardInfo.getEmploymentId(),
                            punchCardInfo.getGpsLat(),
                            punchCardInfo.getGpsLong(),
                            punchCardInfo.getRecordTime(),
                            punchCardInfo.isOutfield() ? 1 : 0,
                            punchCardInfo.getWorkDetail(),
                            punchCardInfo.getIpAddress(),
                            punchCardInfo.getSsid(),
                            punchCardInfo.getCompanyId(),
                            punchCardInfo.getEmployeeId(),
                            punchCardInfo.getCardType(),
                            punchCardInfo.getRecordDate(),
                            punchCardInfo.getFrPhotoId(),
                            punchCardInfo.getFrIndex(),
                            punchCardInfo.getWorkspotId(),
                            punchCardInfo.getEncodedImage(),
                            punchCardInfo.getExtension(),
                            punchCardInfo.getAddress(),
                            punchCardInfo.getBatteryLevel(),
                            punchCardInfo.isAdHocFacePrint() ? 1 : 0,
                            punchCardInfo.isBiometric() ? 1 : 0,
                            punchCardInfo.getDeviceId()
                    });
        }
    }

    /**
     * Runs the same statement as the one-argument overload, but on the handle passed in. It
     * therefore takes part in whatever the caller has open on that handle, such as a transaction.
     * The statement text is duplicated, so a column change must be made in both overloads.
     */
    public synchronized void insertPunchCard(PunchCardInfo punchCardInfo, SQLiteDatabase db)
    {
        printThreadId();

        if (punchCardInfo != null)
        {
            db.execSQL(INSERT_INTO + "punchCard"
                            + "(employmentId, gpsLat, "
                            + "gpsLong,"
                            + "recordTime,"
                            + "outfield,"
                            + "workDetail,"
                            + "ipAddress,"
                            + "ssid,"
                            + "companyId,"
                            + "employeeId,"
                            + "cardType,"
                            + "recordDate,"
                            + "frPhotoId,"
                            + "frIndex,"
                            + "workspotId,"
                            + "encodedImage,"
                            + "extension,"
                            + "address,"
                            + "batteryLevel,"
                            + "isAdHocFacePrint,"
                            + "isBiometric,"
                            + "deviceId)"

                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            punchCardInfo.getEmploymentId(),
                            punchCardInfo.getGpsLat(),
                            punchCardInfo.getGpsLong(),
                            punchCardInfo.getRecordTime(),
                            punchCardInfo.isOutfield() ? 1 : 0,
                            punchCardInfo.getWorkDetail(),
                            punchCardInfo.getIpAddress(),
                            punchCardInfo.getSsid(),
                            punchCardInfo.getCompanyId(),
                            punchCardInfo.getEmployeeId(),
                            punchCardInfo.getCardType(),
                            punchCardInfo.getRecordDate(),
                            punchCardInfo.getFrPhotoId(),
                            punchCardInfo.getFrIndex(),
                            punchCardInfo.getWorkspotId(),
                            punchCardInfo.getEncodedImage(),
                            punchCardInfo.getExtension(),
                            punchCardInfo.getAddress(),
                            punchCardInfo.getBatteryLevel(),
                            punchCardInfo.isAdHocFacePrint() ? 1 : 0,
                            punchCardInfo.isBiometric() ? 1 : 0,
                            punchCardInfo.getDeviceId()
                    });
        }
    }

    /**
     * Returns every stored punch record in cursor order, each with its row id. An empty table, or
     * an exception before the first row, gives an empty list. An exception in the middle of the
     * read returns the cards already added.
     */
    public synchronized ArrayList<PunchCardInfo> getAllPunchCard()
    {
        printThreadId();

        ArrayList<PunchCardInfo> cards = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            // There is no filter and no ORDER BY, so the order of the returned list is whatever
            // order SQLite yields the rows in.
            cursor = getReadableDatabase().query("punchCard",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            while (cursor != null && cursor.moveToNext())
            {
                PunchCardInfo card = new PunchCardInfo();
                // The id is read as an int. deletePunchCard turns it back into a string to match
                // "id=?".
                card.setId(cursor.getInt(cursor.getColumnIndex("id")));
                card.setEmploymentId(cursor.getLong(cursor.getColumnIndex("employmentId")));
                card.setGpsLat(cursor.getDouble(cursor.getColumnIndex("gpsLat")));
                card.setGpsLong(cursor.getDouble(cursor.getColumnIndex("gpsLong")));
                card.setRecordTime(
                        cursor.getString(cursor.getColumnIndex("recordTime")));
                // The booleans are tested with "== 1", matching the 1 or 0 that insertPunchCard
                // writes.
                card.setOutfield(
                        cursor.getInt(cursor.getColumnIndex("outfield")) == 1);
                card.setWorkDetail(
                        cursor.getString(cursor.getColumnIndex("workDetail")));
                card.setIpAddress(
                        cursor.getString(cursor.getColumnIndex("ipAddress")));
                card.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
                card.setCompanyId(cursor.getLong(cursor.getColumnIndex("companyId")));
                card.setEmployeeId(
                        cursor.getLong(cursor.getColumnIndex("employeeId")));
                card.setCardType(cursor.getString(cursor.getColumnIndex("cardType")));
                card.setRecordDate(
                        cursor.getString(cursor.getColumnIndex("recordDate")));
                card.setFrPhotoId(cursor.getLong(cursor.getColumnIndex("frPhotoId")));
                card.setFrIndex(cursor.getLong(cursor.getColumnIndex("frIndex")));
                card.setWorkspotId(cursor.getLong(cursor.getColumnIndex("workspotId")));
                card.setEncodedImage(
                        cursor.getString(cursor.getColumnIndex("encodedImage")));
                card.setExtension(cursor.getString(cursor.getColumnIndex("extension")));
                card.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                card.setBatteryLevel(cursor.getInt(cursor.getColumnIndex("batteryLevel")));
                card.setAdHocFacePrint(cursor.getInt(cursor.getColumnIndex("isAdHocFacePrint")) == 1);
                card.setBiometric(cursor.getInt(cursor.getColumnIndex("isBiometric")) == 1);
                card.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
                // A card is added only after all its columns have been read, so a failure partway
                // through a row drops that row but keeps the earlier ones.
                cards.add(card);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return cards;
    }

    /**
     * Removes the one row whose id was set by getAllPunchCard. An id that matches no row deletes
     * nothing. punchCardInfo must be non-null, since its id is read before any check.
     */
    public synchronized void deletePunchCard(PunchCardInfo punchCardInfo)
    {
        printThreadId();
        String[] params = {String.valueOf(punchCardInfo.getId())};
        getWritableDatabase().delete("punchCard", "id=?", params);
    }

    /**
     * Appends to jobPunchCard in the same way as insertPunchCard. It writes a job order id and
     * omits outfield, workDetail and recordDate. It binds twenty columns by position, with the two
     * booleans written as 1 or 0.
     */
    public synchronized void insertJobPunchCard(JobPunchCardInfo punchCardInfo)
    {
        printThreadId();

        if (punchCardInfo != null)
        {
            getWritableDatabase().execSQL(INSERT_INTO + "jobPunchCard"
                            + "(jobOrderId, "
                            + "employmentId, "
                            + "employeeId,"
                            + "gpsLat,"
                            + "gpsLong,"
                            + "ipAddress,"
                            + "ssid,"
                            + "companyId,"
                            + "workspotId,"
                            + "cardType,"
                            + "frPhotoId,"
                            + "frIndex,"
                            + "recordTime,"
                            + "address,"
                            + "encodedImage,"
                            + "extension,"
                            + "batteryLevel,"
                            + "isAdHocFacePrint,"
                            + "isBiometric,"
                            + "deviceId)"
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            punchCardInfo.getJobOrderId(),
                            punchCardInfo.getEmploymentId(),
                            punchCardInfo.getEmployeeId(),
                            punchCardInfo.getGpsLat(),
                            punchCardInfo.getGpsLong(),
                            punchCardInfo.getIpAddress(),
                            punchCardInfo.getSsid(),
                            punchCardInfo.getCompanyId(),
                            punchCardInfo.getWorkspotId(),
                            punchCardInfo.getCardType(),
                            punchCardInfo.getFrPhotoId(),
                            punchCardInfo.getFrIndex(),
                            punchCardInfo.getRecordTime(),
                            punchCardInfo.getAddress(),
                            punchCardInfo.getEncodedImage(),
                            punchCardInfo.getExtension(),
                            punchCardInfo.getBatteryLevel(),
                            punchCardInfo.isAdHocFacePrint() ? 1 : 0,
                            punchCardInfo.isBiometric() ? 1 : 0,
                            punchCardInfo.getDeviceId()
                    });
        }
    }

    /**
     * The handle-taking twin of the insert above, for use on a database the caller already holds.
     * Its statement text must be kept in step with the other overload.
     */
    public synchronized void insertJobPunchCard(JobPunchCardInfo punchCardInfo, SQLiteDatabase db)
    {
        printThreadId();

        if (punchCardInfo != null)
        {
            db.execSQL(INSERT_INTO + "jobPunchCard"
                            + "(jobOrderId, "
                            + "employmentId, "
                            + "employeeId,"
                            + "gpsLat,"
                            + "gpsLong,"
                            + "ipAddress,"
                            + "ssid,"
                            + "companyId,"
                            + "workspotId,"
                            + "cardType,"
                            + "frPhotoId,"
                            + "frIndex,"
                            + "recordTime,"
                            + "address,"
                            + "encodedImage,"
                            + "extension,"
                            + "batteryLevel,"
                            + "isAdHocFacePrint,"
                            + "isBiometric,"
                            + "deviceId)"
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            punchCardInfo.getJobOrderId(),
                            punchCardInfo.getEmploymentId(),
                            punchCardInfo.getEmployeeId(),
                            punchCardInfo.getGpsLat(),
                            punchCardInfo.getGpsLong(),
                            punchCardInfo.getIpAddress(),
                            punchCardInfo.getSsid(),
                            punchCardInfo.getCompanyId(),
                            punchCardInfo.getWorkspotId(),
                            punchCardInfo.getCardType(),
                            punchCardInfo.getFrPhotoId(),
                            punchCardInfo.getFrIndex(),
                            punchCardInfo.getRecordTime(),
                            punchCardInfo.getAddress(),
                            punchCardInfo.getEncodedImage(),
                            punchCardInfo.getExtension(),
                            punchCardInfo.getBatteryLevel(),
                            punchCardInfo.isAdHocFacePrint() ? 1 : 0,
                            punchCardInfo.isBiometric() ? 1 : 0,
                            punchCardInfo.getDeviceId()
                    });
        }
    }

    /**
     * Returns all jobPunchCard rows in cursor order, each with its id. An empty table or an early
     * exception gives an empty list, and a mid-read exception keeps the rows read so far.
     */
    public synchronized ArrayList<JobPunchCardInfo> getAllJobPunchCard()
    {
        printThreadId();

        ArrayList<JobPunchCardInfo> cards = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            cursor = getReadableDatabase().query("jobPunchCard",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            while (cursor != null && cursor.moveToNext())
            {
                JobPunchCardInfo card = new JobPunchCardInfo();
                // The row id is read as an int here as well. deleteJobPunchCard matches on it.
                card.setId(cursor.getInt(cursor.getColumnIndex("id")));
                card.setJobOrderId(
                        cursor.getLong(cursor.getColumnIndex("jobOrderId")));
                card.setEmploymentId(
                        cursor.getLong(cursor.getColumnIndex("employmentId")));
                card.setEmployeeId(
                        cursor.getLong(cursor.getColumnIndex("employeeId")));
                card.setGpsLat(
                        cursor.getDouble(cursor.getColumnIndex("gpsLat")));
                card.setGpsLong(
                        cursor.getDouble(cursor.getColumnIndex("gpsLong")));
                card.setIpAddress(
                        cursor.getString(cursor.getColumnIndex("ipAddress")));
                card.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
                card.setCompanyId(
                        cursor.getLong(cursor.getColumnIndex("companyId")));
                card.setWorkspotId(
                        cursor.getLong(cursor.getColumnIndex("workspotId")));
                card.setCardType(
                        cursor.getString(cursor.getColumnIndex("cardType")));
                card.setFrPhotoId(
                        cursor.getLong(cursor.getColumnIndex("frPhotoId")));
                card.setFrIndex(cursor.getLong(cursor.getColumnIndex("frIndex")));
                card.setRecordTime(
                        cursor.getString(cursor.getColumnIndex("recordTime")));
                card.setAddress(
                        cursor.getString(cursor.getColumnIndex("address")));
                card.setEncodedImage(
                        cursor.getString(cursor.getColumnIndex("encodedImage")));
                card.setExtension(
                        cursor.getString(cursor.getColumnIndex("extension")));
                card.setBatteryLevel(cursor.getInt(cursor.getColumnIndex("batteryLevel")));
                // Both flags come back true only for a stored 1, the value insertJobPunchCard
                // writes for true.
                card.setAdHocFacePrint(cursor.getInt(cursor.getColumnIndex("isAdHocFacePrint")) == 1);
                card.setBiometric((cursor.getInt(cursor.getColumnIndex("isBiometric")) == 1));
                card.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
                cards.add(card);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return cards;
    }

    /**
     * Deletes by the id that getAllJobPunchCard set on the object. The argument must be non-null,
     * and an unknown id removes nothing.
     */
    public synchronized void deleteJobPunchCard(JobPunchCardInfo punchCardInfo)
    {
        printThreadId();
        String[] params = {String.valueOf(punchCardInfo.getId())};
        getWritableDatabase()
                .delete("jobPunchCard", "id=?", params);
    }

    /**
     * Appends one remark row with four bound values; its id comes from the table definition. A
     * null remark writes nothing.
     */
    public synchronized void insertJobRemark(JobRemark jobRemark)
    {
        printThreadId();

        if (jobRemark != null)
        {
            getWritableDatabase().execSQL(INSERT_INTO + "jobRemarks"
                            + "(jobEmploymentId, "
                            + "companyId, "
                            + "jobOrderId,"
                            + "remarks)"
                            + " values(?,?,?,?)",
                    new Object[] {
                            jobRemark.getJobEmploymentId(),
                            jobRemark.getCompanyId(),
                            jobRemark.getJobOrderId(),
                            jobRemark.getRemarks()
                    });
        }
    }

    /**
     * Same four-column insert into jobRemarks, executed on the caller's handle.
     */
    public synchronized void insertJobRemark(JobRemark jobRemark, SQLiteDatabase db)
    {
        printThreadId();

        if (jobRemark != null)
        {
            db.execSQL(INSERT_INTO + "jobRemarks"
                            + "(jobEmploymentId, "
                            + "companyId, "
                            + "jobOrderId,"
                            + "remarks)"
                            + " values(?,?,?,?)",
                    new Object[] {
                            jobRemark.getJobEmploymentId(),
                            jobRemark.getCompanyId(),
                            jobRemark.getJobOrderId(),
                            jobRemark.getRemarks()
                    });
        }
    }

    /**
     * Returns every jobRemarks row with its id, in cursor order. An error leaves the list empty or
     * holding only the rows read before it.
     */
    public synchronized ArrayList<JobRemark> getAllJobRemark()
    {
        printThreadId();

        ArrayList<JobRemark> jobRemarks = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            cursor = getReadableDatabase().query("jobRemarks",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            while (cursor != null && cursor.moveToNext())
            {
                JobRemark jobRemark = new JobRemark();
                jobRemark.setId(cursor.getInt(cursor.getColumnIndex("id")));
                jobRemark.setJobEmploymentId(cursor.getLong(cursor.getColumnIndex(
                        "jobEmploymentId")));
                jobRemark.setCompanyId(cursor.getLong(cursor.getColumnIndex(
                        "companyId")));
                jobRemark.setJobOrderId(cursor.getLong(cursor.getColumnIndex(
                        "jobOrderId")));
                jobRemark.setRemarks(cursor.getString(cursor.getColumnIndex(
                        "remarks")));
                // The remark is added only after all five of its columns have been read.
                jobRemarks.add(jobRemark);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return jobRemarks;
    }

    /**
     * Removes the remark whose id was read by getAllJobRemark. The argument must be non-null.
     */
    public synchronized void deleteJobRemark(JobRemark jobRemark)
    {
        printThreadId();
        String[] params = {String.valueOf(jobRemark.getId())};
        getWritableDatabase()
                .delete("jobRemarks", "id=?", params);
    }

    /**
     * Appends a client signature row. emailNeeded goes in as 1 or 0, and getAllJobSignature reads
     * it back with "== 1". The nine columns must line up with the nine values.
     */
    public synchronized void insertJobSignature(JobClientSignature jobClientSignature)
    {
        printThreadId();

        if (jobClientSignature != null)
        {
            getWritableDatabase().execSQL(INSERT_INTO + "jobClientSign"
                            + "(employmentId, "
                            + "companyId, "
                            + "jobOrderId,"
                            + "clientRating,"
                            + "clientComment, "
                            + "encodedImage, "
                            + "extension,"
                            + "emailNeeded,"
                            + "clientEmail)"
                            + " values(?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            jobClientSignature.getEmploymentId(),
                            jobClientSignature.getCompanyId(),
                            jobClientSignature.getJobOrderId(),
                            jobClientSignature.getClientRating(),
                            jobClientSignature.getClientComment(),
                            jobClientSignature.getEncodedImage(),
                            jobClientSignature.getExtension(),
                            jobClientSignature.isEmailNeeded() ? 1 : 0,
                            jobClientSignature.getClientEmail()
                    });
        }
    }

    /**
     * Same nine-column insert into jobClientSign, run on the caller's handle; keep the two texts
     * identical.
     */
    public synchronized void insertJobSignature(JobClientSignature jobClientSignature, SQLiteDatabase db)
    {
        printThreadId();

        if (jobClientSignature != null)
        {
            db.execSQL(INSERT_INTO + "jobClientSign"
                            + "(employmentId, "
                            + "companyId, "
                            + "jobOrderId,"
                            + "clientRating,"
                            + "clientComment, "
                            + "encodedImage, "
                            + "extension,"
                            + "emailNeeded,"
                            + "clientEmail)"
                            + " values(?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            jobClientSignature.getEmploymentId(),
                            jobClientSignature.getCompanyId(),
                            jobClientSignature.getJobOrderId(),
                            jobClientSignature.getClientRating(),
                            jobClientSignature.getClientComment(),
                            jobClientSignature.getEncodedImage(),
                            jobClientSignature.getExtension(),
                            jobClientSignature.isEmailNeeded() ? 1 : 0,
                            jobClientSignature.getClientEmail()
                    });
        }
    }

    /**
     * Returns all jobClientSign rows in cursor order, each with its id, using the same error
     * handling as the other list readers.
     */
    public synchronized ArrayList<JobClientSignature> getAllJobSignature()
    {
        printThreadId();

        ArrayList<JobClientSignature> jobClientSignatures = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            cursor = getReadableDatabase().query("jobClientSign",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            while (cursor != null && cursor.moveToNext())
            {
                JobClientSignature jobClientSignature = new JobClientSignature();
                jobClientSignature.setId(cursor.getInt(cursor.getColumnIndex("id")));
                jobClientSignature.setEmploymentId(cursor.getLong(cursor.getColumnIndex(
                        "employmentId")));
                jobClientSignature.setCompanyId(cursor.getLong(cursor.getColumnIndex(
                        "companyId")));
                jobClientSignature.setJobOrderId(cursor.getLong(cursor.getColumnIndex(
                        "jobOrderId")));
                // The rating is read back with getFloat, so whatever numeric value was bound
                // returns as a float.
                jobClientSignature.setClientRating(cursor.getFloat(cursor.getColumnIndex(
                        "clientRating")));
                jobClientSignature.setClientComment(cursor.getString(cursor.getColumnIndex(
                        "clientComment")));
                jobClientSignature.setEncodedImage(cursor.getString(cursor.getColumnIndex(
                        "encodedImage")));
                jobClientSignature.setExtension(cursor.getString(cursor.getColumnIndex(
                        "extension")));
                jobClientSignature.setEmailNeeded(cursor.getInt(cursor.getColumnIndex(
                        "emailNeeded")) == 1);
                jobClientSignature.setClientEmail(cursor.getString(cursor.getColumnIndex(
                        "clientEmail")));

                // Each signature is added only after its last column, clientEmail, has been read.
                jobClientSignatures.add(jobClientSignature);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return jobClientSignatures;
    }

    /**
     * Deletes by the id set in getAllJobSignature. The argument must be non-null.
     */
    public synchronized void deleteJobSignature(JobClientSignature jobClientSignature)
    {
        printThreadId();
        String[] params = {String.valueOf(jobClientSignature.getId())};
        getWritableDatabase().delete("jobClientSign", "id=?", params);
    }

    /**
     * Replaces the whole companyList table. It is cleared first, then one insert runs for each
     * company, in list order. A null or empty list leaves the table empty. Elements must be
     * non-null, because each is read through its getters.
     */
    public synchronized void saveCompanyList(ArrayList<Company> companies)
    {
        printThreadId();

        clearTable("companyList");

        if (companies != null && !companies.isEmpty())
        {
            for (Company company : companies)
            {
                // Writes the same nine columns as saveCompany, but into companyList, so the single
                // current company and the list are stored separately.
                getWritableDatabase()
                        .execSQL(INSERT_INTO + "companyList"
                                        + "(id, position, "
                                        + "companyCode,"
                                        + "companyName,"
                                        + "department,"
                                        + "encodedLogo,"
                                        + "companyId,"
                                        + "isApprove,"
                                        + "addressApprove)"
                                        + " values(?,?,?,?,?,?,?,?,?)",
                                new Object[] {
                                        company.getId(),
                                        company.getPosition(),
                                        company.getCompanyCode(),
                                        company.getCompanyName(),
                                        company.getDepartment(),
                                        company.getEncodedLogo(),
                                        company.getCompanyId(),
                                        company.isApprove() ? 1 : 0,
                                        company.isAddressApprove() ? 1 : 0
                                });
            }
        }
    }

    /**
     * Unlike getCompany, keeps every row, in cursor order. An empty table gives an empty list,
     * never null.
     */
    public synchronized ArrayList<Company> getCompanyList()
    {
        printThreadId();

        ArrayList<Company> companies = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            cursor = getReadableDatabase()
                    .query("companyList", null, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext())
            {
                Company company = new Company();
                company.setId(cursor.getLong(cursor.getColumnIndex("id")));
                company.setPosition(
                        cursor.getString(cursor.getColumnIndex("position")));
                company.setCompanyCode(
                        cursor.getString(cursor.getColumnIndex("companyCode")));
                company.setCompanyName(
                        cursor.getString(cursor.getColumnIndex("companyName")));
                company.setDepartment(
                        cursor.getString(cursor.getColumnIndex("department")));
                company.setEncodedLogo(
                        cursor.getString(cursor.getColumnIndex("encodedLogo")));
                company.setCompanyId(cursor.getLong(cursor.getColumnIndex("companyId")));
                // Uses the same "> 0" boolean reading as getCompany, so the two tables are decoded
                // identically.
                company.setApprove(
                        cursor.getInt(cursor.getColumnIndex("isApprove")) > 0);
                company.setAddressApprove(
                        cursor.getInt(cursor.getColumnIndex("addressApprove")) > 0);

                companies.add(company);
            }

        }
        catch (Exception e)
        {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return companies;
    }

    /**
     * Removes only the rows whose employmentId and companyId both match. For example, (5, 2)
     * deletes the rows stored for employment 5 at company 2 and keeps those for (5, 3).
     */
    public synchronized void deleteTimeRecord(long employmentId, long companyId)
    {
        printThreadId();
        String[] params = {String.valueOf(employmentId), String.valueOf(companyId)};
        getWritableDatabase().delete("timeRecords", "employmentId=? and companyId=?", params);
    }

    /**
     * Replaces the stored time records for one employment at one company. The matching rows are
     * deleted, then each record is inserted. Other pairs' rows stay untouched, and a null or empty
     * list leaves this pair with none.
     */
    public synchronized void saveTimeRecord (long employmentId, long companyId, ArrayList<TimeRecord> timeRecords)
    {
        printThreadId();
        deleteTimeRecord(employmentId, companyId);

        if (timeRecords != null && !timeRecords.isEmpty())
        {
            for (TimeRecord timeRecord : timeRecords)
            {
                // Thirty-six columns and thirty-six placeholders. The seven boolean flags go in as
                // 1 or 0, and getTimeRecord reads them back with "> 0". employmentId and companyId
                // are taken from the parameters, not from the records, so placeholder records are
                // stored under the right owner.
                getWritableDatabase()
                        .execSQL(INSERT_INTO + "timeRecords"
                                        + "(date, "
                                        + "workIn, "
                                        + "workOut,"
                                        + "lunchIn,"
                                        + "lunchOut,"
                                        + "otIn,"
                                        + "otOut,"
                                        + "abnormalWorkIn,"
                                        + "abnormalWorkOut,"
                                        + "abnormalLunchIn,"
                                        + "abnormalLunchOut,"
                                        + "abnormalOtIn,"
                                        + "abnormalOtOut,"
                                        + "workInRecord,"
                                        + "workOutRecord,"
                                        + "lunchInRecord,"
                                        + "lunchOutRecord,"
                                        + "otInRecord,"
                                        + "otOutRecord,"
                                        + "shiftInstruction,"
                                        + "workInNeed,"
                                        + "workOutNeed,"
                                        + "lunchInNeed,"
                                        + "lunchOutNeed,"
                                        + "otInNeed,"
                                        + "otOutNeed,"
                                        + "workInLabel,"
                                        + "workOutLabel,"
                                        + "lunchInLabel,"
                                        + "lunchOutLabel,"
                                        + "otInLabel,"
                                        + "otOutLabel,"
                                        + "isFrozen ,"
                                        + "employmentId ,"
                                        + "companyId,"
                                        + "timeSheetDate)"
                                        + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[] {
                                        timeRecord.getDate(),
                                        timeRecord.getWorkIn(),
                                        timeRecord.getWorkOut(),
                                        timeRecord.getLunchIn(),
                                        timeRecord.getLunchOut(),
                                        timeRecord.getOtIn(),
                                        timeRecord.getOtOut(),
                                        timeRecord.getAbnormalWorkIn(),
                                        timeRecord.getAbnormalWorkOut(),
                                        timeRecord.getAbnormalLunchIn(),
                                        timeRecord.getAbnormalLunchOut(),
                                        timeRecord.getAbnormalOtIn(),
                                        timeRecord.getAbnormalOtOut(),
                                        timeRecord.getWorkInRecord(),
                                        timeRecord.getWorkOutRecord(),
                                        timeRecord.getLunchInRecord(),
                                        timeRecord.getLunchOutRecord(),
                                        timeRecord.getOtInRecord(),
                                        timeRecord.getOtOutRecord(),
                                        timeRecord.getShiftInstruction(),
                                        timeRecord.isWorkInNeed() ? 1 : 0,
                                        timeRecord.isWorkOutNeed() ? 1 : 0,
                                        timeRecord.isLunchInNeed() ? 1 : 0,
                                        timeRecord.isLunchOutNeed() ? 1 : 0,
                                        timeRecord.isOtInNeed() ? 1 : 0,
                                        timeRecord.isOtOutNeed() ? 1 : 0,
                                        timeRecord.getWorkInLabel(),
                                        timeRecord.getWorkOutLabel(),
                                        timeRecord.getLunchInLabel(),
                                        timeRecord.getLunchOutLabel(),
                                        timeRecord.getOtInLabel(),
                                        timeRecord.getOtOutLabel(),
                                        timeRecord.isFrozen() ? 1 : 0,
                                        employmentId,
                                        companyId,
                                        timeRecord.getTimeSheetDate()
                                });

            }
        }
    }

    /**
     * Returns one employment's records at one company as a three-entry window. When exactly three
     * rows are stored, they are returned as read. Otherwise the window is rebuilt for next day,
     * today and previous day, missing days are filled with empty records, and the result is saved
     * back. The next call then finds exactly three rows.
     */
    public synchronized ArrayList<TimeRecord> getTimeRecord(long employmentId, long companyId)
    {
        printThreadId();

        ArrayList<TimeRecord> records = new ArrayList<>();
        // The two strings bind in order to the two "?" in the query below.
        String[] whereArgs = new String[]{String.valueOf(employmentId), String.valueOf(companyId)};
        // record date -> index in records
        LongSparseArray<Integer> array = new LongSparseArray<>();

        Cursor cursor = null;
        try
        {
            cursor = getReadableDatabase()
                    .rawQuery("select * from timeRecords where employmentId=? and companyId = ?", whereArgs);

            // The loop reads every matching row into records, whatever its date. Choosing rows by
            // date happens only in the rebuild below.
            while (cursor != null && cursor.moveToNext())
            {
                TimeRecord record = new TimeRecord();
                record.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                record.setWorkIn(cursor.getString(cursor.getColumnIndex("workIn")));
                record.setWorkOut(cursor.getString(cursor.getColumnIndex("workOut")));
                record.setLunchIn(cursor.getString(cursor.getColumnIndex("lunchIn")));
                record.setLunchOut(cursor.getString(cursor.getColumnIndex("lunchOut")));
                record.setOtIn(cursor.getString(cursor.getColumnIndex("otIn")));
                record.setOtOut(cursor.getString(cursor.getColumnIndex("otOut")));

                // The abnormal flags are kept as ints, not turned into booleans, so any stored
                // value passes through unchanged.
                record.setAbnormalWorkIn(cursor.getInt(cursor.getColumnIndex("abnormalWorkIn")));
                record.setAbnormalWorkOut(cursor.getInt(cursor.getColumnIndex("abnormalWorkOut")));
                record.setAbnormalLunchIn(cursor.getInt(cursor.getColumnIndex("abnormalLunchIn")));
                record.setAbnormalLunchOut(cursor.getInt(cursor.getColumnIndex("abnormalLunchOut")));
                record.setAbnormalOtIn(cursor.getInt(cursor.getColumnIndex("abnormalOtIn")));
                record.setAbnormalOtOut(cursor.getInt(cursor.getColumnIndex("abnormalOtOut")));

                record.setWorkInRecord(cursor.getString(cursor.getColumnIndex("workInRecord")));
                record.setWorkOutRecord(cursor.getString(cursor.getColumnIndex("workOutRecord")));
                record.setLunchInRecord(cursor.getString(cursor.getColumnIndex("lunchInRecord")));
                record.setLunchOutRecord(cursor.getString(cursor.getColumnIndex("lunchOutRecord")));
                record.setOtInRecord(cursor.getString(cursor.getColumnIndex("otInRecord")));
                record.setOtOutRecord(cursor.getString(cursor.getColumnIndex("otOutRecord")));

                record.setShiftInstruction(cursor.getString(cursor.getColumnIndex("shiftInstruction")));

                // The "need" flags and isFrozen treat any positive value as true, matching the 1
                // or 0 that saveTimeRecord writes.
                record.setWorkInNeed(cursor.getInt(cursor.getColumnIndex("workInNeed")) > 0);
                record.setWorkOutNeed(cursor.getInt(cursor.getColumnIndex("workOutNeed")) > 0);
                record.setLunchInNeed(cursor.getInt(cursor.getColumnIndex("lunchInNeed")) > 0);
                record.setLunchOutNeed(cursor.getInt(cursor.getColumnIndex("lunchOutNeed")) > 0);
                record.setOtInNeed(cursor.getInt(cursor.getColumnIndex("otInNeed")) > 0);
                record.setOtOutNeed(cursor.getInt(cursor.getColumnIndex("otOutNeed")) > 0);

                record.setWorkInLabel(cursor.getString(cursor.getColumnIndex("workInLabel")));
                record.setWorkOutLabel(cursor.getString(cursor.getColumnIndex("workOutLabel")));
                record.setLunchInLabel(cursor.getString(cursor.getColumnIndex("lunchInLabel")));
                record.setLunchOutLabel(cursor.getString(cursor.getColumnIndex("lunchOutLabel")));
                record.setOtInLabel(cursor.getString(cursor.getColumnIndex("otInLabel")));
                record.setOtOutLabel(cursor.getString(cursor.getColumnIndex("otOutLabel")));

                record.setFrozen(cursor.getInt(cursor.getColumnIndex("isFrozen")) > 0);

                record.setEmploymentId(cursor.getLong(cursor.getColumnIndex("employmentId")));
                record.setCompanyId(cursor.getLong(cursor.getColumnIndex("companyId")));
                record.setTimeSheetDate(cursor.getString(cursor.getColumnIndex("timeSheetDate")));

                // Stores the index this record is about to get, since size() before add equals
                // that index. If two rows share a date, the later row's index replaces the earlier
                // one, so the rebuild uses the later row.
                array.put(record.getDate(), records.size());

                records.add(record);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // Only the row count is checked here. Any three rows are returned in cursor order, without
        // comparing their dates with the three ToolUtil start times.
        if (records.size() == 3)
        {
            return records;
        }
        else
        {
            // rebuild as next day, today, previous day, filling gaps with empty records
            ArrayList<TimeRecord> result = new ArrayList<>();

            // A stored row fills a slot only when its date equals the ToolUtil start time exactly,
            // because LongSparseArray looks keys up by equality. Otherwise a new TimeRecord
            // holding that time and twelve empty strings is used. Example: stored rows dated at
            // the start of today and of three days ago (count 2) give [new next-day record, stored
            // today record, new previous-day record].
            if (array.get(ToolUtil.getNextDateStartTime()) != null)
            {
                result.add(records.get(array.get(ToolUtil.getNextDateStartTime())));
            }
            else
            {
                result.add(new TimeRecord(ToolUtil.getNextDateStartTime(), "", "", "", "", "", "", "", "", "", "", "", ""));
            }

            // The middle slot is today, so after a rebuild the result's index 1 is always today's
            // entry.
            if (array.get(ToolUtil.getTodayStartTime()) != null)
            {
                result.add(records.get(array.get(ToolUtil.getTodayStartTime())));
            }
            else
            {
                result.add(new TimeRecord(ToolUtil.getTodayStartTime(), "", "", "", "", "", "", "", "", "", "", "", ""));
            }

            // The third slot is the previous day. A stored row from any other date is left out of
            // the result.
            if (array.get(ToolUtil.getPreviousDateStartTime()) != null)
            {
                result.add(records.get(array.get(ToolUtil.getPreviousDateStartTime())));
            }
            else
            {
                result.add(new TimeRecord(ToolUtil.getPreviousDateStartTime(), "", "", "", "", "", "", "", "", "", "", "", ""));
            }

            // Saving the rebuilt list replaces every stored row for this pair. In the example
            // above, the row from three days ago is deleted, and the next call finds exactly three
            // rows and returns early.
            saveTimeRecord(employmentId, companyId, result);

            return result;
        }
    }

    /**
     * Replaces one employment's outdoor history at one company: the matching rows are deleted,
     * then each entry is inserted through insertOutdoorHistory. A null or empty list leaves none.
     */
    public synchronized void saveOutdoorHistory(long employmentId, long companyId, ArrayList<OutdoorHistoryInfo> outdoorHistoryInfoList)
    {
        printThreadId();
        deleteOutdoorHistory(employmentId, companyId);

        if (outdoorHistoryInfoList != null && !outdoorHistoryInfoList.isEmpty())
        {
            for (OutdoorHistoryInfo info : outdoorHistoryInfoList)
            {
                // Null entries are skipped by insertOutdoorHistory's own null check, so they do
                // not stop the loop.
                insertOutdoorHistory(employmentId, companyId, info);
            }
        }
    }

    /**
     * Appends one row. Unlike the punch tables, the id is written explicitly from info. The owner
     * columns come from the parameters, not from info.
     */
    public synchronized void insertOutdoorHistory (long employmentId, long companyId, OutdoorHistoryInfo info)
    {
        printThreadId();

        if (info != null)
        {
            // Nine columns bound by position; gpsLat and gpsLong go in as info returns them.
            getWritableDatabase().execSQL(INSERT_INTO + "outdoorHistory"
                            + "(id ,"
                            + "workDetails ,"
                            + "recordDate ,"
                            + "recordTime ,"
                            + "gpsLat ,"
                            + "gpsLong ,"
                            + "address ,"
                            + "employmentId ,"
                            + "companyId)"
                            + " values(?,?,?,?,?,?,?,?,?)",
                    new Object[]
                            {
                                    info.getId(),
                                    info.getWorkDetails(),
                                    info.getRecordDate(),
                                    info.getRecordTime(),
                                    info.getGpsLat(),
                                    info.getGpsLong(),
                                    info.getAddress(),
                                    employmentId,
                                    companyId
                            }
                    );
        }
    }

    /**
     * Reads one employment's outdoor history at one company and returns it sorted. On an error,
     * the list holds the rows read before the exception.
     */
    public synchronized ArrayList<OutdoorHistoryInfo> getOutdoorHistory(long employmentId, long companyId)
    {
        printThreadId();

        ArrayList<OutdoorHistoryInfo> outdoorHistoryInfoList = new ArrayList<>();
        String[] whereArgs = new String[]{String.valueOf(employmentId), String.valueOf(companyId)};

        Cursor cursor = null;
        try
        {
            // The query has no ORDER BY, so the order of the result comes only from the sort
            // below.
            cursor = getReadableDatabase()
                    .rawQuery("select * from outdoorHistory where employmentId=? and companyId = ?", whereArgs);
            while (cursor != null && cursor.moveToNext())
            {
                OutdoorHistoryInfo info = new OutdoorHistoryInfo();
                info.setId(cursor.getLong(cursor.getColumnIndex("id")));
                info.setWorkDetails(cursor.getString(cursor.getColumnIndex("workDetails")));
                info.setRecordDate(cursor.getString(cursor.getColumnIndex("recordDate")));
                info.setRecordTime(cursor.getString(cursor.getColumnIndex("recordTime")));
                info.setGpsLat(cursor.getDouble(cursor.getColumnIndex("gpsLat")));
                info.setGpsLong(cursor.getDouble(cursor.getColumnIndex("gpsLong")));
                info.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                info.setEmploymentId(cursor.getLong(cursor.getColumnIndex("employmentId")));
                info.setCompanyId(cursor.getLong(cursor.getColumnIndex("companyId")));
                outdoorHistoryInfoList.add(info);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        if (!outdoorHistoryInfoList.isEmpty())
        {
            // Sorting runs on the in-memory list after the cursor is closed. The order is whatever
            // ComparatorUtil.OUTDOOR_HISTORY_COMPARATOR defines.
            Collections.sort(outdoorHistoryInfoList, ComparatorUtil.OUTDOOR_HISTORY_COMPARATOR);
        }

        return outdoorHistoryInfoList;

    }

    /**
     * Removes only the rows of this employment and company pair. saveOutdoorHistory calls it first
     * so that a save replaces that pair's rows.
     */
    public synchronized void deleteOutdoorHistory(long employmentId, long companyId)
    {
        printThreadId();
        String[] params = {String.valueOf(employmentId), String.valueOf(companyId)};
        getWritableDatabase().delete("outdoorHistory", "employmentId=? and companyId=?", params);
    }

    /**
     * Replaces the stored work spots of one company. Other companies' spots stay, and a null or
     * empty list leaves this company with none.
     */
    public synchronized void saveWorkSpot(long companyId, ArrayList<WorkSpotInfo> workSpotInfoList)
    {
        printThreadId();
        deleteWorkSpot(companyId);

        if (workSpotInfoList != null && !workSpotInfoList.isEmpty())
        {
            for (WorkSpotInfo info : workSpotInfoList)
            {
                insertWorkSpot(companyId, info);
            }
        }
    }

    /**
     * Private: rows reach workSpot only through saveWorkSpot, which has already removed the
     * company's old rows. A null info writes nothing, and companyId comes from the parameter.
     */
    private synchronized void insertWorkSpot(long companyId, WorkSpotInfo info)
    {
        printThreadId();

        if (info != null)
        {
            // Sixteen columns matched by position with the sixteen values below. getWorkSpot reads
            // each of them back by name.
            getWritableDatabase().execSQL(INSERT_INTO + "workSpot"
                            + "(workspotId,"
                            + "gpsLat,"
                            + "gpsLong,"
                            + "regDate,"
                            + "registered,"
                            + "remarks,"
                            + "minor,"
                            + "name,"
                            + "f1,"
                            + "f2,"
                            + "f3,"
                            + "code,"
                            + "uuid,"
                            + "major,"
                            + "address,"
                            + "companyId)"
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]
                            {
                                    info.getWorkspotId(),
                                    info.getGpsLat(),
                                    info.getGpsLong(),
                                    info.getRegDate(),
                                    info.getRegistered(),
                                    info.getRemarks(),
                                    info.getMinor(),
                                    info.getName(),
                                    info.getF1(),
                                    info.getF2(),
                                    info.getF3(),
                                    info.getCode(),
                                    info.getUuid(),
                                    info.getMajor(),
                                    info.getAddress(),
                                    companyId
                            });
        }
    }

    /**
     * Returns the work spots stored for one company, in cursor order. An empty table or an error
     * gives an empty list, or only the rows read before the error.
     */
    public synchronized ArrayList<WorkSpotInfo> getWorkSpot(long companyId)
    {
        printThreadId();

        ArrayList<WorkSpotInfo> workSpotInfoList = new ArrayList<>();
        String[] whereArgs = new String[] {String.valueOf(companyId)};

        Cursor cursor = null;
        try
        {
            cursor = getReadableDatabase()
                    .rawQuery("select * from workSpot where companyId = ?", whereArgs);
            while (cursor != null && cursor.moveToNext())
            {
                WorkSpotInfo workSpotInfo = new WorkSpotInfo();
                workSpotInfo.setWorkspotId(cursor.getLong(cursor.getColumnIndex("workspotId")));
                // The coordinates and most other fields are read with getString, so WorkSpotInfo
                // receives them as text. workspotId and companyId come back as longs.
                workSpotInfo.setGpsLat(cursor.getString(cursor.getColumnIndex("gpsLat")));
                workSpotInfo.setGpsLong(cursor.getString(cursor.getColumnIndex("gpsLong")));
                workSpotInfo.setRegDate(cursor.getString(cursor.getColumnIndex("regDate")));
                workSpotInfo.setRegistered(cursor.getString(cursor.getColumnIndex("registered")));
                workSpotInfo.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                workSpotInfo.setMinor(cursor.getString(cursor.getColumnIndex("minor")));
                workSpotInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
                workSpotInfo.setF1(cursor.getString(cursor.getColumnIndex("f1")));
                workSpotInfo.setF2(cursor.getString(cursor.getColumnIndex("f2")));
                workSpotInfo.setF3(cursor.getString(cursor.getColumnIndex("f3")));
                workSpotInfo.setCode(cursor.getString(cursor.getColumnIndex("code")));
                workSpotInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                workSpotInfo.setMajor(cursor.getString(cursor.getColumnIndex("major")));
                workSpotInfo.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                workSpotInfo.setCompanyId(cursor.getLong(cursor.getColumnIndex("companyId")));

                workSpotInfoList.add(workSpotInfo);
            }

        }
        catch (Exception e)
        {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return workSpotInfoList;
    }

    /**
     * Deletes every work spot of the given company and leaves other companies' rows.
     */
    public synchronized void deleteWorkSpot(long companyId)
    {
        printThreadId();
        String[] params = {String.valueOf(companyId)};
        getWritableDatabase().delete("workSpot", "companyId=?", params);
    }

    /**
     * Appends to punchCardFail using the first nineteen columns of insertPunchCard.
     * isAdHocFacePrint, isBiometric and deviceId are not written to this table. A null argument
     * writes nothing.
     */
    public synchronized void insertPunchCardFail(PunchCardInfo punchCardInfo)
    {
        printThreadId();

        if (punchCardInfo != null)
        {
            getWritableDatabase().execSQL(INSERT_INTO + "punchCardFail"
                            + "(employmentId, gpsLat, "
                            + "gpsLong,"
                            + "recordTime,"
                            + "outfield,"
                            + "workDetail,"
                            + "ipAddress,"
                            + "ssid,"
                            + "companyId,"
                            + "employeeId,"
                            + "cardType,"
                            + "recordDate,"
                            + "frPhotoId,"
                            + "frIndex,"
                            + "workspotId,"
                            + "encodedImage,"
                            + "extension,"
                            + "address,"
                            + "batteryLevel)"
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            punchCardInfo.getEmploymentId(),
                            punchCardInfo.getGpsLat(),
                            punchCardInfo.getGpsLong(),
                            punchCardInfo.getRecordTime(),
                            punchCardInfo.isOutfield() ? 1 : 0,
                            punchCardInfo.getWorkDetail(),
                            punchCardInfo.getIpAddress(),
                            punchCardInfo.getSsid(),
                            punchCardInfo.getCompanyId(),
                            punchCardInfo.getEmployeeId(),
                            punchCardInfo.getCardType(),
                            punchCardInfo.getRecordDate(),
                            punchCardInfo.getFrPhotoId(),
                            punchCardInfo.getFrIndex(),
                            punchCardInfo.getWorkspotId(),
                            punchCardInfo.getEncodedImage(),
                            punchCardInfo.getExtension(),
                            punchCardInfo.getAddress(),
                            punchCardInfo.getBatteryLevel()
                    });
        }
    }

    /**
     * Same nineteen-column insert into punchCardFail, executed on the caller's handle.
     */
    public synchronized void insertPunchCardFail(PunchCardInfo punchCardInfo, SQLiteDatabase db)
    {
        printThreadId();

        if (punchCardInfo != null)
        {
            db.execSQL(INSERT_INTO + "punchCardFail"
                            + "(employmentId, gpsLat, "
                            + "gpsLong,"
                            + "recordTime,"
                            + "outfield,"
                            + "workDetail,"
                            + "ipAddress,"
                            + "ssid,"
                            + "companyId,"
                            + "employeeId,"
                            + "cardType,"
                            + "recordDate,"
                            + "frPhotoId,"
                            + "frIndex,"
                            + "workspotId,"
                            + "encodedImage,"
                            + "extension,"
                            + "address,"
                            + "batteryLevel)"
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            punchCardInfo.getEmploymentId(),
                            punchCardInfo.getGpsLat(),
                            punchCardInfo.getGpsLong(),
                            punchCardInfo.getRecordTime(),
                            punchCardInfo.isOutfield() ? 1 : 0,
                            punchCardInfo.getWorkDetail(),
                            punchCardInfo.getIpAddress(),
                            punchCardInfo.getSsid(),
                            punchCardInfo.getCompanyId(),
                            punchCardInfo.getEmployeeId(),
                            punchCardInfo.getCardType(),
                            punchCardInfo.getRecordDate(),
                            punchCardInfo.getFrPhotoId(),
                            punchCardInfo.getFrIndex(),
                            punchCardInfo.getWorkspotId(),
                            punchCardInfo.getEncodedImage(),
                            punchCardInfo.getExtension(),
                            punchCardInfo.getAddress(),
                            punchCardInfo.getBatteryLevel()
                    });
        }
    }

    /**
     * Appends to jobPunchCardFail with seventeen columns, which are insertJobPunchCard's columns
     * without isAdHocFacePrint, isBiometric and deviceId.
     */
    public synchronized void insertJobPunchCardFail(JobPunchCardInfo punchCardInfo)
    {
        printThreadId();

        if (punchCardInfo != null)
        {
            getWritableDatabase().execSQL(INSERT_INTO + "jobPunchCardFail"
                            + "(jobOrderId, "
                            + "employmentId, "
                            + "employeeId,"
                            + "gpsLat,"
                            + "gpsLong,"
                            + "ipAddress,"
                            + "ssid,"
                            + "companyId,"
                            + "workspotId,"
                            + "cardType,"
                            + "frPhotoId,"
                            + "frIndex,"
                            + "recordTime,"
                            + "address,"
                            + "encodedImage,"
                            + "extension,"
                            + "batteryLevel)"
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            punchCardInfo.getJobOrderId(),
                            punchCardInfo.getEmploymentId(),
                            punchCardInfo.getEmployeeId(),
                            punchCardInfo.getGpsLat(),
                            punchCardInfo.getGpsLong(),
                            punchCardInfo.getIpAddress(),
                            punchCardInfo.getSsid(),
                            punchCardInfo.getCompanyId(),
                            punchCardInfo.getWorkspotId(),
                            punchCardInfo.getCardType(),
                            punchCardInfo.getFrPhotoId(),
                            punchCardInfo.getFrIndex(),
                            punchCardInfo.getRecordTime(),
                            punchCardInfo.getAddress(),
                            punchCardInfo.getEncodedImage(),
                            punchCardInfo.getExtension(),
                            punchCardInfo.getBatteryLevel()
                    });
        }
    }

    /**
     * Same seventeen-column insert into jobPunchCardFail, run on the handle passed in.
     */
    public synchronized void insertJobPunchCardFail(JobPunchCardInfo punchCardInfo, SQLiteDatabase db)
    {
        printThreadId();

        if (punchCardInfo != null)
        {
            db.execSQL(INSERT_INTO + "jobPunchCardFail"
                            + "(jobOrderId, "
                            + "employmentId, "
                            + "employeeId,"
                            + "gpsLat,"
                            + "gpsLong,"
                            + "ipAddress,"
                            + "ssid,"
                            + "companyId,"
                            + "workspotId,"
                            + "cardType,"
                            + "frPhotoId,"
                            + "frIndex,"
                            + "recordTime,"
                            + "address,"
                            + "encodedImage,"
                            + "extension,"
                            + "batteryLevel)"
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            punchCardInfo.getJobOrderId(),
                            punchCardInfo.getEmploymentId(),
                            punchCardInfo.getEmployeeId(),
                            punchCardInfo.getGpsLat(),
                            punchCardInfo.getGpsLong(),
                            punchCardInfo.getIpAddress(),
                            punchCardInfo.getSsid(),
                            punchCardInfo.getCompanyId(),
                            punchCardInfo.getWorkspotId(),
                            punchCardInfo.getCardType(),
                            punchCardInfo.getFrPhotoId(),
                            punchCardInfo.getFrIndex(),
                            punchCardInfo.getRecordTime(),
                            punchCardInfo.getAddress(),
                            punchCardInfo.getEncodedImage(),
                            punchCardInfo.getExtension(),
                            punchCardInfo.getBatteryLevel()
                    });
        }
    }

    /**
     * Writes the same four columns as insertJobRemark, but into jobRemarksFail.
     */
    public synchronized void insertJobRemarkFail(JobRemark jobRemark)
    {
        printThreadId();

        if (jobRemark != null)
        {
            getWritableDatabase().execSQL(INSERT_INTO + "jobRemarksFail"
                            + "(jobEmploymentId, "
                            + "companyId, "
                            + "jobOrderId,"
                            + "remarks)"
                            + " values(?,?,?,?)",
                    new Object[] {
                            jobRemark.getJobEmploymentId(),
                            jobRemark.getCompanyId(),
                            jobRemark.getJobOrderId(),
                            jobRemark.getRemarks()
                    });
        }
    }

    /**
     * Four-column insert into jobRemarksFail on the caller's handle.
     */
    public synchronized void insertJobRemarkFail(JobRemark jobRemark, SQLiteDatabase db)
    {
        printThreadId();

        if (jobRemark != null)
        {
            db.execSQL(INSERT_INTO + "jobRemarksFail"
                            + "(jobEmploymentId, "
                            + "companyId, "
                            + "jobOrderId,"
                            + "remarks)"
                            + " values(?,?,?,?)",
                    new Object[] {
                            jobRemark.getJobEmploymentId(),
                            jobRemark.getCompanyId(),
                            jobRemark.getJobOrderId(),
                            jobRemark.getRemarks()
                    });
        }
    }

    /**
     * Writes the same nine columns as insertJobSignature, including emailNeeded as 1 or 0, into
     * jobClientSignFail.
     */
    public synchronized void insertJobSignatureFail(JobClientSignature jobClientSignature)
    {
        printThreadId();

        if (jobClientSignature != null)
        {
            getWritableDatabase().execSQL(INSERT_INTO + "jobClientSignFail"
                            + "(employmentId, "
                            + "companyId, "
                            + "jobOrderId,"
                            + "clientRating,"
                            + "clientComment, "
                            + "encodedImage, "
                            + "extension,"
                            + "emailNeeded,"
                            + "clientEmail)"
                            + " values(?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            jobClientSignature.getEmploymentId(),
                            jobClientSignature.getCompanyId(),
                            jobClientSignature.getJobOrderId(),
                            jobClientSignature.getClientRating(),
                            jobClientSignature.getClientComment(),
                            jobClientSignature.getEncodedImage(),
                            jobClientSignature.getExtension(),
                            jobClientSignature.isEmailNeeded() ? 1 : 0,
                            jobClientSignature.getClientEmail()
                    });
        }
    }

    /**
     * Nine-column insert into jobClientSignFail on the caller's handle.
     */
    public synchronized void insertJobSignatureFail(JobClientSignature jobClientSignature, SQLiteDatabase db)
    {
        printThreadId();

        if (jobClientSignature != null)
        {
            db.execSQL(INSERT_INTO + "jobClientSignFail"
                            + "(employmentId, "
                            + "companyId, "
                            + "jobOrderId,"
                            + "clientRating,"
                            + "clientComment, "
                            + "encodedImage, "
                            + "extension,"
                            + "emailNeeded,"
                            + "clientEmail)"
                            + " values(?,?,?,?,?,?,?,?,?)",
                    new Object[] {
                            jobClientSignature.getEmploymentId(),
                            jobClientSignature.getCompanyId(),
                            jobClientSignature.getJobOrderId(),
                            jobClientSignature.getClientRating(),
                            jobClientSignature.getClientComment(),
                            jobClientSignature.getEncodedImage(),
                            jobClientSignature.getExtension(),
                            jobClientSignature.isEmailNeeded() ? 1 : 0,
                            jobClientSignature.getClientEmail()
                    });
        }
    }

    /**
     * Stores a face print for the user currently held by EmployeeApplication and skips it when
     * that user's list already has the same faceId. The check compares against getFacePrintList's
     * result, which holds at most three entries. The application must have a current user, since
     * its id is read for the lookup and again as userId.
     */
    public synchronized void insertFacePrint(FacePrint facePrint)
    {
        printThreadId();

        if (facePrint != null)
        {
            // This nested call re-enters this object's monitor and returns the user's prints after
            // sorting and capping.
            List<FacePrint> list = getFacePrintList(EmployeeApplication.getInstance().getUserInfo());

            if (list != null && !list.isEmpty())
            {
                for (int i = 0, size = list.size(); i < size; i++)
                {
                    if (list.get(i).getFaceId() == facePrint.getFaceId())
                    {
                        // Returning here means a duplicate faceId writes nothing and gives the
                        // caller no signal.
                        return;
                    }
                }
            }

            // userId comes from the application's current user, not from facePrint. active is
            // written as 1 or 0, and getFacePrintList reads it back with "> 0".
            getWritableDatabase().execSQL(INSERT_INTO + "facePrint"
                            + "(userId, "
                            + "faceId, "
                            + "active,"
                            + "fhDate)"
                            + " values(?,?,?,?)",
                    new Object[] {
                            EmployeeApplication.getInstance().getUserInfo().getId(),
                            facePrint.getFaceId(),
                            facePrint.isActive() ? 1 : 0,
                            facePrint.getFhDate()
                    });
        }
    }

    /**
     * Unlike the one-argument version, it performs no duplicate check. It writes straight through
     * the given handle, still taking userId from the application's current user.
     */
    public synchronized void insertFacePrint(FacePrint facePrint, SQLiteDatabase db)
    {
        printThreadId();

        if (facePrint != null)
        {
            db.execSQL(INSERT_INTO + "facePrint"
                            + "(userId, "
                            + "faceId, "
                            + "active,"
                            + "fhDate)"
                            + " values(?,?,?,?)",
                    new Object[] {
                            EmployeeApplication.getInstance().getUserInfo().getId(),
                            facePrint.getFaceId(),
                            facePrint.isActive() ? 1 : 0,
                            facePrint.getFhDate()
                    });
        }
    }

    /**
     * Reads every facePrint row and keeps those whose userId matches, then sorts them and returns
     * at most three. If userInfo is null and the table has rows, the first comparison throws, the
     * catch logs it, and the result is empty.
     */
    public synchronized List<FacePrint> getFacePrintList(UserInfo userInfo)
    {
        printThreadId();

        List<FacePrint> facePrintList = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            cursor = getReadableDatabase()
                    .query("facePrint", null, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext())
            {
                // Filtering happens in Java rather than in the query, so the cursor walks every
                // row in the table, including other users' rows.
                if (cursor.getLong(cursor.getColumnIndex("userId")) != userInfo.getId())
                {
                    continue;
                }

                FacePrint facePrint = new FacePrint();
                facePrint.setFaceId(cursor.getLong(cursor.getColumnIndex("faceId")));
                facePrint.setFhDate(cursor.getLong(cursor.getColumnIndex("fhDate")));
                // active is true for any positive stored value, matching the 1 or 0 written by
                // insertFacePrint.
                facePrint.setActive(cursor.getInt(cursor.getColumnIndex("active")) > 0);

                facePrintList.add(facePrint);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // Sorting runs before the cap, so which three entries survive depends entirely on
        // ComparatorUtil.FACE_PRINT_COMPARATOR.
        Collections.sort(facePrintList, ComparatorUtil.FACE_PRINT_COMPARATOR);

        // keep at most the first three after sorting
        if (facePrintList.size() > 3)
        {
            // subList returns a view backed by facePrintList, not a copy. Example: five matching
            // rows give the entries at sorted indexes 0, 1 and 2.
            return facePrintList.subList(0, 3);
        }
        else
        {
            // Three or fewer matches are returned whole, and no matching rows gives an empty list,
            // never null.
            return facePrintList;
        }
    }
}
