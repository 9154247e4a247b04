package com.cyvoria.cgg.application;

import android.app.Application;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.facerecognizer.v2.StaffFace;
import com.cyvoria.cgg.facerecognizer.view.MFaceHelper;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.UrlConfig;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.SPUtils;
import com.cyvoria.cgg.util.ToolUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zaldator.share.android.utility.HttpNew;

import java.util.List;


/**
 * The application: points both backend clients at the configured backend, puts a stored login
 * back into them, loads the face library, and holds the signed-in user's state (profile and
 * current company, kept in the database; employment id, kept in the preferences).
 */
public class EmployeeApplication extends Application {

    private static EmployeeApplication instance;

    private UserInfo userInfo;
    private Company company;
    private List<StaffFace> staffBadFaces;
    private MFaceHelper faceHelper;
    private boolean loadFaceSO;
    /**
     * False while one of the app's screens has switched Bluetooth on itself, so that screen
     * switches it off again on leaving; true when Bluetooth was on already.
     */
    private boolean openBlueByElse = true;

    public static EmployeeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String backendUrl = getString(R.string.backend_url);
        HttpNew.setHost(backendUrl);
        UrlConfig.setBaseUrl(backendUrl);
        if (ToolUtil.getLoginStatus(this)) {
            setAccessToken((String) SPUtils.get(this, Config.ACCESSTOKEN, Config.DEFAULT));
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        loadFaceSO = FaceUtil.loadLibrary();
    }

    /**
     * Hands the token to every place the app's requests read it from.
     */
    private static void setAccessToken(String accessToken) {
        Config.setAccessToken(accessToken);
        HttpNew.setAccessToken(accessToken);
        RetrofitHelper.setToken(accessToken);
    }

    /**
     * True when the face recognition library (OpenCV's native part) was loaded at start.
     */
    public boolean isLoadFaceSO() {
        return loadFaceSO;
    }

    public synchronized UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = DataBaseService.getInstance().getUserInfo();
        }
        return userInfo;
    }

    public synchronized void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        DataBaseService.getInstance().saveUserInfo(userInfo);
    }

    public synchronized Company getCompany() {
        if (company == null) {
            company = DataBaseService.getInstance().getCompany();
        }
        return company;
    }

    /**
     * Null means no current company.
     */
    public synchronized void setCompany(Company company) {
        this.company = company;
        DataBaseService.getInstance().saveCompany(company);
    }

    public long getEmploymentId() {
        return new Config(this).getLongSharedPreference(Config.SET_EMPLOYMENT_ID, 0L);
    }

    public void setEmploymentId(long employmentId) {
        new Config(this).setSharedPreference(Config.SET_EMPLOYMENT_ID, employmentId);
    }

    public synchronized List<StaffFace> getStaffBadFaces() {
        return staffBadFaces;
    }

    public synchronized void setStaffBadFaces(List<StaffFace> staffBadFaces) {
        this.staffBadFaces = staffBadFaces;
    }

    public synchronized void setFaceHelper(MFaceHelper faceHelper) {
        this.faceHelper = faceHelper;
    }

    public boolean isOpenBlueByElse() {
        return openBlueByElse;
    }

    public void setOpenBlueByElse(boolean openBlueByElse) {
        this.openBlueByElse = openBlueByElse;
    }

    public boolean useGoogleMap() {
        return ToolUtil.useGoogleMap(this);
    }

    /**
     * Ends the login: the token is dropped everywhere (stored as Config.DEFAULT) and the current
     * company and employment are cleared. The stored profile stays, so a new login of the same
     * user keeps its face photo ids.
     */
    public synchronized void logout() {
        setAccessToken(null);
        SPUtils.set(this, Config.ACCESSTOKEN, Config.DEFAULT);
        setCompany(null);
        setEmploymentId(0L);
        staffBadFaces = null;
    }

    /**
     * Logs out and forgets the user as well.
     */
    public synchronized void clear() {
        logout();
        setUserInfo(null);
        faceHelper = null;
    }
}
