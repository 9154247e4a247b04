/*
 * Holds endpoint paths that the Retrofit services resolve against a configurable base URL, plus
 * one absolute geocoder URL. RetrofitHelper reads the mutable base URL when it first builds each
 * service.
 */
package com.cyvoria.cgg.network;

/**
 * @desc api 地址, base地址可设置, 其他地址硬编码
 */
public class UrlConfig {
	
	//e-leave 静态地址
	public static final String LEAVE_TYPE = "employeeGetLeaveTypes";
	public static final String GET_LEAVES = "employeeGetLeaves";
	public static final String APPLY_LEAVE = "employeeApplyLeave";
	public static final String CANCEL_LEAVE = "employeeCancelLeave";
	public static final String LEAVE_DETAIL = "employeeGetLeaveDetail";
	public static final String WHOS_LEAVE = "employeeGetWhosLeave";
	public static final String APPROVE_LEAVE = "employeeApproveLeave";
	public static final String B_ENROLL_BIOMETRIC = "employee/enrollBiometric";
	public static final String B_VERIFY_BIOMETRIC = "employee/verifyBiometricEnrollment";
	public static final String B_UNENROLL_BIOMETRIC = "employee/unenrollBiometric";
	public static final String B_REQUEST_CHALLENGE = "employeeRequestChallenge";
	public static final String B_LOGIN_BIOMETRIC = "employeeBiometricLogin";
	public static final String UNREGISTER = "employee/unregister";
	public static final String SERVICE_TIME = "/employeeGetTime";
	public static final String EMPLOYEE_GET_TIME_RECORDS_DETAIL = "/employeeGetTimeRecordDetail";

	public static final String UPLOAD_TROUBLESHOT_INFO = "employee/uploadTroubleshotInfo";
	public static final String COMPANY_STATUS = "employee/getCompanyStatus";

	
	/**
	 * Absolute, so it ignores the base URL; getLocation appends its query here.
	 */
	public static final String LOCATION = "http://api.tianditu.gov.cn/geocoder";


	/**
	 * Null until setBaseUrl runs, and it must be set before the first RetrofitHelper call.
	 */
	private static String baseUrl;
	
	private UrlConfig(){}
	
	
	public static String getBaseUrl() {
		return baseUrl;
	}
	public static void setBaseUrl(String baseUrl) {
		UrlConfig.baseUrl = baseUrl;
	}



}
