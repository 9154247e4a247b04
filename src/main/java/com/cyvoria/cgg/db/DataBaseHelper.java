/*
 * Creates and upgrades the local SQLite database "employee.db". It holds company and user rows;
 * queued and failed punch-card, job punch-card, remark and client-signature records; time records;
 * outdoor history; work spots; and face prints. A fresh install runs onCreate, which builds every
 * table in its version-8 layout at once. An existing database runs onUpgrade, which replays one
 * numbered step for each version between the stored one and DB_VERSION. The version-4 step builds
 * tables from a fixed version-4 layout, copies records out of text files through DataBaseService
 * on the same open handle, then deletes those files.
 */
package com.cyvoria.cgg.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvoria.cgg.data.JobClientSignature;
import com.cyvoria.cgg.data.JobPunchCardInfo;
import com.cyvoria.cgg.data.JobRemark;
import com.cyvoria.cgg.data.OutdoorPunchCardInfo;
import com.cyvoria.cgg.data.PunchCardInfo;
import com.cyvoria.cgg.util.FileUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Both constructors open the same database name and version; the context is kept for the version-4
 * step.
 */
public class DataBaseHelper extends SQLiteOpenHelper
{
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored number. Each raise
	 * therefore needs a matching case in onUpgrade and the same change in
	 * createNewTableForSaveData, or fresh and upgraded installs end with different tables.
	 */
	private final static int DB_VERSION = 8;
	private final static String DB_NAME = "employee.db";
	private final static String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE if not exists ";
	private final static String ALTER_TABLE = "Alter table ";
	/**
	 * The table names are public, so other classes can use the same strings as the CREATE and
	 * ALTER statements here.
	 */
	public final static String TABLE_COMPANY = "company";
	public final static String TABLE_USER_INFO = "userInfo";
	public final static String TABLE_PUNCH_CARD = "punchCard";
	public final static String TABLE_PUNCH_CARD_FAIL = "punchCardFail";
	public final static String TABLE_JOB_PUNCH_CARD = "jobPunchCard";
	public final static String TABLE_JOB_PUNCH_CARD_FAIL = "jobPunchCardFail";
	public final static String TABLE_JOB_REMARK = "jobRemarks";
	public final static String TABLE_JOB_REMARK_FAIL = "jobRemarksFail";
	public final static String TABLE_JOB_CLIENT_SIGN = "jobClientSign";
	public final static String TABLE_JOB_CLIENT_SIGN_FAIL = "jobClientSignFail";
	public final static String TABLE_COMPANY_LIST = "companyList";
	public final static String TABLE_TIME_RECORD = "timeRecords";
	public final static String TABLE_OUTDOOR_HISTORY = "outdoorHistory";
	public final static String TABLE_WORK_SPOT = "workSpot";
	public static final String TABLE_FACE_PRINT = "facePrint";

	/**
	 * Used only by the version-4 step, which passes it to FileUtil to read and then delete the
	 * text files.
	 */
	private final Context context;

	/**
	 * The name, factory and version arguments are not used; like the one-argument constructor,
	 * this always opens DB_NAME at DB_VERSION with no cursor factory.
	 */
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
						  int version) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// userInfo already has the five extra photo-id columns here; older installs get them from
		// the version-3 step.
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_COMPANY + "(id long primary key,position text,companyCode text,companyName text,department text,encodedLogo text,companyId long,isApprove integer,addressApprove integer)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_USER_INFO + "(id long primary key,mobileNo text,name text,regDate text,frPhotoId long,token text,friendlyName text,email text,encodedIcon text,storePhoto integer,mobileCountryNo text,frPhotoId1 long,frPhotoId2 long,frPhotoId3 long,frPhotoId4 long,frPhotoId5 long)");
		// Fresh installs get the version-8 layout directly and onUpgrade does not run, so upgrade
		// steps never see a new database.
		createNewTableForSaveData(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	// Steps run in version order, one per version crossed: an install at version 5 upgraded to
    	// 8 runs cases 6, 7 and 8. Because i starts at oldVersion+1, the lowest case ever reached
    	// is 2.
    	for(int i=oldVersion+1; i<=newVersion; i++)
    	{
    		switch (i)
    		{
				case 2:
				{
					// Rename-copy-drop rebuild: the old table is moved to _temp_table, a new table
					// takes the old name, rows are copied, and the temporary table is dropped. The
					// drop must happen before any later step reuses that name.
					db.execSQL(ALTER_TABLE + TABLE_USER_INFO + " rename to _temp_table");
					db.execSQL("create table " + TABLE_USER_INFO + "(id long primary key,mobileNo text,name text,regDate text,frPhotoId long,token text,friendlyName text,email text,encodedIcon text,storePhoto integer,mobileCountryNo text)");
					// select * copies columns by position, so the old column count plus the
					// appended values must equal the new layout. Here ten old columns plus '' fill
					// the eleven-column table, and every copied row gets an empty mobileCountryNo.
					db.execSQL("insert into " + TABLE_USER_INFO +" select *,'' from _temp_table");
					db.execSQL("drop table _temp_table");
					break;
				}
				case 3:
				{
					//check if the column is exist
					Cursor cursor = db.query(TABLE_USER_INFO, null, null, null,
							null, null, null);
					// The whole table is queried only to read its column names. If any one of the
					// five photo-id columns already exists, the rebuild is skipped.
					boolean needUpgrade = true;
					for (String columnName : cursor.getColumnNames())
					{
						if("frPhotoId1".equals(columnName.trim()) ||
								"frPhotoId2".equals(columnName.trim()) ||
								"frPhotoId3".equals(columnName.trim()) ||
								"frPhotoId4".equals(columnName.trim()) ||
								"frPhotoId5".equals(columnName.trim())
							   )
						{
							needUpgrade = false;
						}
					}
					cursor.close();
					if(needUpgrade)
					{
						db.execSQL(ALTER_TABLE + TABLE_USER_INFO + " rename to _temp_table");
						db.execSQL("create table " + TABLE_USER_INFO + "(id long primary key,mobileNo text,name text,regDate text,frPhotoId long,token text,friendlyName text,email text,encodedIcon text,storePhoto integer,mobileCountryNo text,frPhotoId1 long,frPhotoId2 long,frPhotoId3 long,frPhotoId4 long,frPhotoId5 long)");
						// Eleven old columns plus five values give sixteen: frPhotoId1 receives
						// each row's existing frPhotoId, and frPhotoId2 to frPhotoId5 receive 0.
						db.execSQL("insert into " + TABLE_USER_INFO +" select *,frPhotoId,0,0,0,0 from _temp_table");
						db.execSQL("drop table _temp_table");
					}
					break;
				}
				// This step uses the version-4 layout, not createNewTableForSaveData, because
				// steps 5 to 8 expect that layout. Data is copied before the text files are
				// deleted. SQLiteOpenHelper runs onUpgrade inside a transaction, so an exception
				// during migration rolls back the inserts and the deletion is never reached.
				case 4:
				{
					//create new table for saving data table
					createNewTableForSaveDataOnVersion4(db);
					//move old data to new data base
					dataMigration(context, db);
					//delete old text file
					FileUtil.deleteTXTFile(context);
					break;
				}
   				case 5:
				{
					//check if the column is exist
					Cursor cursor = db.query(TABLE_TIME_RECORD, null, null, null,
							null, null, null);
					boolean needUpgrade = true;
					for (String columnName : cursor.getColumnNames())
					{
						// Same guard as the version-3 step: an existing timeSheetDate column means
						// the table is left alone.
						if("timeSheetDate".equals(columnName.trim()))
						{
							needUpgrade = false;
						}
					}
					cursor.close();
					if(needUpgrade)
					{
						db.execSQL(ALTER_TABLE + TABLE_TIME_RECORD + " rename to _temp_table");
						// The name is free after the rename, so this create always runs; the
						// layout is the version-4 time record columns with timeSheetDate appended
						// as the thirty-sixth.
						db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_TIME_RECORD + "(date long,workIn text,workOut text,lunchIn text,lunchOut text,otIn text,otOut text,abnormalWorkIn integer,abnormalWorkOut integer,abnormalLunchIn integer,abnormalLunchOut integer,abnormalOtIn integer,abnormalOtOut integer,workInRecord text,workOutRecord text,lunchInRecord text,lunchOutRecord text,otInRecord text,otOutRecord text,shiftInstruction text,workInNeed integer,workOutNeed integer,lunchInNeed integer,lunchOutNeed integer,otInNeed integer,otOutNeed integer,workInLabel text,workOutLabel text,lunchInLabel text,lunchOutLabel text,otInLabel text,otOutLabel text,isFrozen integer,employmentId long,companyId long,timeSheetDate text)");
						// Thirty-five old columns plus '' fill the thirty-six new ones, so each
						// copied row gets an empty timeSheetDate.
						db.execSQL("insert into "  + TABLE_TIME_RECORD + " select *,'' from _temp_table");
						db.execSQL("drop table _temp_table");
					}
					break;
				}
				case 6:
				{
					// Unlike versions 3 and 5, there is no column check here. The copy below
					// appends exactly one value, so the old table must have exactly the thirty-six
					// version-5 columns.
					db.execSQL(ALTER_TABLE + TABLE_TIME_RECORD + " rename to _temp_table");
					db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_TIME_RECORD + "(date long,workIn text,workOut text,lunchIn text,lunchOut text,otIn text,otOut text,abnormalWorkIn integer,abnormalWorkOut integer,abnormalLunchIn integer,abnormalLunchOut integer,abnormalOtIn integer,abnormalOtOut integer,workInRecord text,workOutRecord text,lunchInRecord text,lunchOutRecord text,otInRecord text,otOutRecord text,shiftInstruction text,workInNeed integer,workOutNeed integer,lunchInNeed integer,lunchOutNeed integer,otInNeed integer,otOutNeed integer,workInLabel text,workOutLabel text,lunchInLabel text,lunchOutLabel text,otInLabel text,otOutLabel text,isFrozen integer,employmentId long,companyId long,timeSheetDate text,isAllowCrossDay integer)");
					// Thirty-six old columns plus '' fill thirty-seven, so each copied row gets ''
					// in isAllowCrossDay.
					db.execSQL("insert into "  + TABLE_TIME_RECORD + " select *,'' from _temp_table");
					db.execSQL("drop table _temp_table");
					break;
				}
				case 7:
				{
					db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_FACE_PRINT + "(userId long,faceId long,fhDate long,active integer)");
					// Existing rows get NULL in the added column; only punchCard and jobPunchCard
					// change, and the fail tables keep their version-4 columns.
					db.execSQL(ALTER_TABLE + TABLE_PUNCH_CARD + " add column isAdHocFacePrint integer");
					db.execSQL(ALTER_TABLE + TABLE_JOB_PUNCH_CARD + " add column isAdHocFacePrint integer");
					break;
				}
				case 8:
				{
					// ADD COLUMN fails on a duplicate name, so these statements rely on the tables
					// still lacking isBiometric and deviceId, as the version-4 step built them.
					db.execSQL(ALTER_TABLE + TABLE_PUNCH_CARD + " add column isBiometric integer");
					db.execSQL(ALTER_TABLE + TABLE_PUNCH_CARD + " add column deviceId text");
					db.execSQL(ALTER_TABLE + TABLE_JOB_PUNCH_CARD + " add column isBiometric integer");
					db.execSQL(ALTER_TABLE + TABLE_JOB_PUNCH_CARD + " add column deviceId text");
					break;
				}
    		}
    	}
    }

	/**
	 * Builds the current layout of every table except company and userInfo. Any column added in an
	 * upgrade step must also appear here, since fresh installs never run onUpgrade; tables that
	 * already exist are left untouched by the if-not-exists create.
	 */
	private void createNewTableForSaveData(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_PUNCH_CARD + "(id integer primary key,employmentId long,gpsLat double,gpsLong double,recordTime text,outfield integer,workDetail text,ipAddress text,ssid text,companyId long,employeeId long,cardType text,recordDate text,frPhotoId long,frIndex long,workspotId long,encodedImage text,extension text,address text,batteryLevel integer,isAdHocFacePrint integer,isBiometric integer,deviceId text)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_JOB_PUNCH_CARD + "(id integer primary key,jobOrderId long,employmentId long,employeeId long,gpsLat double,gpsLong double,ipAddress text,ssid text,companyId long,workspotId long,cardType text,frPhotoId long,frIndex long,recordTime text,address text,encodedImage text,extension text,batteryLevel integer,isAdHocFacePrint integer,isBiometric integer,deviceId text)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_JOB_REMARK + "(id integer primary key,jobEmploymentId long,companyId long,jobOrderId long,remarks text)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_JOB_CLIENT_SIGN + "(id integer primary key,employmentId long,companyId long,jobOrderId long,clientRating float,clientComment text,encodedImage text,extension text,emailNeeded integer,clientEmail text)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_COMPANY_LIST + "(id integer primary key,position text,companyCode text,companyName text,department text,encodedLogo text,companyId long,isApprove integer,addressApprove integer)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_TIME_RECORD + "(date long,workIn text,workOut text,lunchIn text,lunchOut text,otIn text,otOut text,abnormalWorkIn integer,abnormalWorkOut integer,abnormalLunchIn integer,abnormalLunchOut integer,abnormalOtIn integer,abnormalOtOut integer,workInRecord text,workOutRecord text,lunchInRecord text,lunchOutRecord text,otInRecord text,otOutRecord text,shiftInstruction text,workInNeed integer,workOutNeed integer,lunchInNeed integer,lunchOutNeed integer,otInNeed integer,otOutNeed integer,workInLabel text,workOutLabel text,lunchInLabel text,lunchOutLabel text,otInLabel text,otOutLabel text,isFrozen integer,employmentId long,companyId long,timeSheetDate text,isAllowCrossDay integer)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_OUTDOOR_HISTORY + "(id long,workDetails text,recordDate text,recordTime text,gpsLat double,gpsLong double,address text,employmentId long,companyId long)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_WORK_SPOT + "(workspotId long,gpsLat text,gpsLong text,regDate text,registered text,remarks text,minor text,name text,f1 text,f2 text,f3 text,code text,uuid text,major text,address text,companyId long)");
		// The fail tables lack isAdHocFacePrint, isBiometric and deviceId, matching what upgraded
		// installs have.
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_PUNCH_CARD_FAIL + "(id integer primary key,employmentId long,gpsLat double,gpsLong double,recordTime text,outfield integer,workDetail text,ipAddress text,ssid text,companyId long,employeeId long,cardType text,recordDate text,frPhotoId long,frIndex long,workspotId long,encodedImage text,extension text,address text,batteryLevel integer)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_JOB_PUNCH_CARD_FAIL + "(id integer primary key,jobOrderId long,employmentId long,employeeId long,gpsLat double,gpsLong double,ipAddress text,ssid text,companyId long,workspotId long,cardType text,frPhotoId long,frIndex long,recordTime text,address text,encodedImage text,extension text,batteryLevel integer)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_JOB_REMARK_FAIL + "(id integer primary key,jobEmploymentId long,companyId long,jobOrderId long,remarks text)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_JOB_CLIENT_SIGN_FAIL + "(id integer primary key,employmentId long,companyId long,jobOrderId long,clientRating float,clientComment text,encodedImage text,extension text,emailNeeded integer,clientEmail text)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_FACE_PRINT + "(userId long,faceId long,fhDate long,active integer)");
	}

	/**
	 * Fixed snapshot of the version-4 layout, used only by the version-4 step. If it gained later
	 * columns, the ADD COLUMN statements in steps 7 and 8 would hit duplicate names.
	 */
	private void createNewTableForSaveDataOnVersion4(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_PUNCH_CARD + "(id integer primary key,employmentId long,gpsLat double,gpsLong double,recordTime text,outfield integer,workDetail text,ipAddress text,ssid text,companyId long,employeeId long,cardType text,recordDate text,frPhotoId long,frIndex long,workspotId long,encodedImage text,extension text,address text,batteryLevel integer)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_JOB_PUNCH_CARD + "(id integer primary key,jobOrderId long,employmentId long,employeeId long,gpsLat double,gpsLong double,ipAddress text,ssid text,companyId long,workspotId long,cardType text,frPhotoId long,frIndex long,recordTime text,address text,encodedImage text,extension text,batteryLevel integer)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_JOB_REMARK + "(id integer primary key,jobEmploymentId long,companyId long,jobOrderId long,remarks text)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_JOB_CLIENT_SIGN + "(id integer primary key,employmentId long,companyId long,jobOrderId long,clientRating float,clientComment text,encodedImage text,extension text,emailNeeded integer,clientEmail text)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_COMPANY_LIST + "(id integer primary key,position text,companyCode text,companyName text,department text,encodedLogo text,companyId long,isApprove integer,addressApprove integer)");
		// Thirty-five columns with no timeSheetDate or isAllowCrossDay; the positional copies in
		// steps 5 and 6 depend on this count.
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_TIME_RECORD + "(date long,workIn text,workOut text,lunchIn text,lunchOut text,otIn text,otOut text,abnormalWorkIn integer,abnormalWorkOut integer,abnormalLunchIn integer,abnormalLunchOut integer,abnormalOtIn integer,abnormalOtOut integer,workInRecord text,workOutRecord text,lunchInRecord text,lunchOutRecord text,otInRecord text,otOutRecord text,shiftInstruction text,workInNeed integer,workOutNeed integer,lunchInNeed integer,lunchOutNeed integer,otInNeed integer,otOutNeed integer,workInLabel text,workOutLabel text,lunchInLabel text,lunchOutLabel text,otInLabel text,otOutLabel text,isFrozen integer,employmentId long,companyId long)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_OUTDOOR_HISTORY + "(id long,workDetails text,recordDate text,recordTime text,gpsLat double,gpsLong double,address text,employmentId long,companyId long)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_WORK_SPOT + "(workspotId long,gpsLat text,gpsLong text,regDate text,registered text,remarks text,minor text,name text,f1 text,f2 text,f3 text,code text,uuid text,major text,address text,companyId long)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_PUNCH_CARD_FAIL + "(id integer primary key,employmentId long,gpsLat double,gpsLong double,recordTime text,outfield integer,workDetail text,ipAddress text,ssid text,companyId long,employeeId long,cardType text,recordDate text,frPhotoId long,frIndex long,workspotId long,encodedImage text,extension text,address text,batteryLevel integer)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_JOB_PUNCH_CARD_FAIL + "(id integer primary key,jobOrderId long,employmentId long,employeeId long,gpsLat double,gpsLong double,ipAddress text,ssid text,companyId long,workspotId long,cardType text,frPhotoId long,frIndex long,recordTime text,address text,encodedImage text,extension text,batteryLevel integer)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_JOB_REMARK_FAIL + "(id integer primary key,jobEmploymentId long,companyId long,jobOrderId long,remarks text)");
		db.execSQL(CREATE_TABLE_IF_NOT_EXISTS + TABLE_JOB_CLIENT_SIGN_FAIL + "(id integer primary key,employmentId long,companyId long,jobOrderId long,clientRating float,clientComment text,encodedImage text,extension text,emailNeeded integer,clientEmail text)");
	}

	//migrate data from text to data base
	private void dataMigration(Context context, SQLiteDatabase db)
	{
		//migrate punch card
		Type type = new TypeToken<ArrayList<PunchCardInfo>>(){}.getType();
		// Each text file is read as a list of the given type, and every element is inserted
		// through DataBaseService with this upgrade's db handle. The rows therefore go into the
		// database being upgraded, inside its transaction. Entries from a "Fail" file go to the
		// matching fail table.
		ArrayList<PunchCardInfo> punchCardList = FileUtil.readObjectListFromFile("punchCard.txt", context, type);
		for(PunchCardInfo temp : punchCardList)
		{
			DataBaseService.getInstance().insertPunchCard(temp, db);
		}
		punchCardList = FileUtil.readObjectListFromFile("punchCardFail.txt", context, type);
		for(PunchCardInfo temp : punchCardList)
		{
			DataBaseService.getInstance().insertPunchCardFail(temp, db);
		}
		Type outdoorType = new TypeToken<ArrayList<OutdoorPunchCardInfo>>(){}.getType();
		ArrayList<OutdoorPunchCardInfo> outdoorList = FileUtil.readObjectListFromFile("outdoorPunchCard.txt", context, outdoorType);
		for(OutdoorPunchCardInfo temp : outdoorList)
		{
			// Outdoor records are not stored in outdoorHistory here. Each is rebuilt as a
			// PunchCardInfo from its getters and stored in the punch-card tables, with the last
			// three constructor arguments fixed to false, false and null.
			PunchCardInfo data = new PunchCardInfo(temp.getEmploymentId(), temp.getGpsLat(), temp.getGpsLong(), temp.getRecordTime(), temp.isOutfield(), temp.getWorkDetail(),
					temp.getIpAddress(), temp.getSsid(), temp.getCompanyId(),temp.getEmployeeId(), temp.getCardType(), temp.getRecordDate(), temp.getFrPhotoId(), temp.getFrIndex(),
					temp.getWorkspotId(), temp.getEncodedImage(), temp.getExtension(), temp.getAddress(), temp.getBatteryLevel(), false, false, null);
			DataBaseService.getInstance().insertPunchCard(data, db);
		}
		outdoorList = FileUtil.readObjectListFromFile("outdoorPunchCardFail.txt", context, outdoorType);
		for(OutdoorPunchCardInfo temp : outdoorList)
		{
			PunchCardInfo data = new PunchCardInfo(temp.getEmploymentId(), temp.getGpsLat(), temp.getGpsLong(), temp.getRecordTime(), temp.isOutfield(), temp.getWorkDetail(),
					temp.getIpAddress(), temp.getSsid(), temp.getCompanyId(),temp.getEmployeeId(), temp.getCardType(), temp.getRecordDate(), temp.getFrPhotoId(), temp.getFrIndex(),
					temp.getWorkspotId(), temp.getEncodedImage(), temp.getExtension(), temp.getAddress(), temp.getBatteryLevel(), false, false, null);
			DataBaseService.getInstance().insertPunchCardFail(data, db);
		}

		//migrate job punch card
		Type jobPunchCardType = new TypeToken<ArrayList<JobPunchCardInfo>>(){}.getType();
		// Job punch cards need no conversion and go straight to their insert methods.
		ArrayList<JobPunchCardInfo> jobPunchCardList = FileUtil.readObjectListFromFile("jobPunchCard.txt", context, jobPunchCardType);
		for(JobPunchCardInfo temp : jobPunchCardList)
		{
			DataBaseService.getInstance().insertJobPunchCard(temp, db);
		}
		jobPunchCardList = FileUtil.readObjectListFromFile("jobPunchCardFail.txt", context, jobPunchCardType);
		for(JobPunchCardInfo temp : jobPunchCardList)
		{
			DataBaseService.getInstance().insertJobPunchCardFail(temp, db);
		}

		//migrate remark
		Type remarkType = new TypeToken<ArrayList<JobRemark>>(){}.getType();
		ArrayList<JobRemark> remarkList = FileUtil.readObjectListFromFile("jobRemarks.txt", context, remarkType);
		for(JobRemark temp : remarkList)
		{
			DataBaseService.getInstance().insertJobRemark(temp, db);
		}
		remarkList = FileUtil.readObjectListFromFile("jobRemarksFail.txt", context, remarkType);
		for(JobRemark temp : remarkList)
		{
			DataBaseService.getInstance().insertJobRemarkFail(temp, db);
		}

		//migrate client signature
		Type signatureType = new TypeToken<ArrayList<JobClientSignature>>(){}.getType();
		// Client signatures follow the same pattern; this is the last group, after which the
		// version-4 step deletes the text files.
		ArrayList<JobClientSignature> signatureList = FileUtil.readObjectListFromFile("jobClientSign.txt", context, signatureType);
		for(JobClientSignature temp : signatureList)
		{
			DataBaseService.getInstance().insertJobSignature(temp, db);
		}
		signatureList = FileUtil.readObjectListFromFile("jobClientSignFail.txt", context, signatureType);
		for(JobClientSignature temp : signatureList)
		{
			DataBaseService.getInstance().insertJobSignatureFail(temp, db);
		}
	}
}
