package com.cyvoria.cgg.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyvoria.cgg.staff.R;

import java.util.Locale;

/**
 * Facts about the phone, read through the TelephonyManager.
 */
public class PhoneInfo {

    private final Context context;

    public PhoneInfo(Context context) {
        this.context = context;
    }

    /**
     * The international dialling code of the SIM's country (or, without a SIM, the network's),
     * e.g. "852" for HK, looked up in R.array.CountryCodes ("code,ISO" items). Empty when
     * neither country is known.
     */
    public String getCountryZipCode() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        String countryIso = manager.getSimCountryIso();
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = manager.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(countryIso)) {
            return "";
        }
        countryIso = countryIso.trim().toUpperCase(Locale.ROOT);
        for (String item : context.getResources().getStringArray(R.array.CountryCodes)) {
            String[] codeAndIso = item.split(",");
            if (codeAndIso.length == 2 && codeAndIso[1].trim().equals(countryIso)) {
                return codeAndIso[0].trim();
            }
        }
        return "";
    }
}
