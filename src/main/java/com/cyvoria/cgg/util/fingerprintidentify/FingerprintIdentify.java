/*
 * Wraps the platform fingerprint sensor behind BaseFingerprint. init() picks an implementation,
 * startIdentify() hands it the attempt budget and listener, and cancelIdentify() stops it. On API
 * 23 and later, init() builds an AndroidFingerprint, which calls FingerprintManager.authenticate
 * and turns its callbacks into BaseFingerprint's onSensor* events. Below API 23, mFingerprint
 * stays null, so startIdentify reports onFailed(false) at once. The exception listener and the
 * Android L flag must be set before init(), since init() reads both when it builds the
 * implementation.
 */
package com.cyvoria.cgg.util.fingerprintidentify;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.cyvoria.cgg.util.fingerprintidentify.base.BaseFingerprint;

/**
 * Fingerprint identification on the device's sensor through Android's FingerprintManager.
 * Call init() before startIdentify().
 */
public class FingerprintIdentify {

    private final Context mContext;
    private BaseFingerprint.ExceptionListener mExceptionListener;
    private boolean mSupportAndroidL = false;
    /**
     * Null until init() runs, and null after any init() below API 23.
     */
    private BaseFingerprint mFingerprint;

    public FingerprintIdentify(Context context) {
        mContext = context;
    }

    /**
     * Asks to use the sensor on Android L too, where only vendor SDKs reach it.
     */
    public void setSupportAndroidL(boolean supportAndroidL) {
        mSupportAndroidL = supportAndroidL;
    }

    public void setExceptionListener(BaseFingerprint.ExceptionListener exceptionListener) {
        mExceptionListener = exceptionListener;
    }

    /**
     * Looks up the sensor; a later init() replaces the earlier one, cancelling it first.
     */
    public void init() {
        // Stops any authentication still running on the previous instance before that instance is
        // dropped.
        cancelIdentify();
        mFingerprint = null;
        // FingerprintManager and the getSystemService(Class) call it relies on both need API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerprint = new AndroidFingerprint(mContext, mExceptionListener);
        } else if (mSupportAndroidL && mExceptionListener != null) {
            // No vendor SDK is carried in this build, so the sensor stays unavailable there.
            mExceptionListener.onCatchException(new UnsupportedOperationException(
                    "No fingerprint API on Android " + Build.VERSION.SDK_INT));
        }
    }

    public void startIdentify(int maxAvailableTimes, BaseFingerprint.IdentifyListener listener) {
        if (mFingerprint == null) {
            // Without init(), or below API 23, the caller gets one plain failure instead of
            // silence; listener must not be null.
            listener.onFailed(false);
            return;
        }
        mFingerprint.startIdentify(maxAvailableTimes, listener);
    }

    public void cancelIdentify() {
        if (mFingerprint != null) {
            mFingerprint.cancelIdentify();
        }
    }

    private static class AndroidFingerprint extends BaseFingerprint {
        private final FingerprintManager mManager;
        private CancellationSignal mCancellationSignal;

        AndroidFingerprint(Context context, ExceptionListener exceptionListener) {
            super(exceptionListener);
            // isEnable() treats a null manager as no sensor, and BaseFingerprint only calls
            // doIdentify after isEnable() returns true.
            mManager = context.getSystemService(FingerprintManager.class);
        }

        @Override
        public boolean isEnable() {
            try {
                return mManager != null && mManager.isHardwareDetected() && mManager.hasEnrolledFingerprints();
            } catch (SecurityException e) {
                // A SecurityException, such as one from a missing permission, is reported and the
                // sensor counts as unavailable.
                onCatchException(e);
                return false;
            }
        }

        @Override
        protected void doIdentify() {
            mCancellationSignal = new CancellationSignal();
            // Held in a final local so each callback checks this attempt's signal, even after
            // doCancelIdentify nulls the field or a later doIdentify replaces it.
            final CancellationSignal cancellationSignal = mCancellationSignal;
            try {
                // No crypto object and flags 0; the null handler makes callbacks arrive on the
                // main looper.
                mManager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        onSensorSucceed();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        onSensorNotMatch();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // A cancel this class asked for comes back as FINGERPRINT_ERROR_CANCELED
                        // and is dropped, so it is not reported as a failure.
                        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED && cancellationSignal.isCanceled()) {
                            return;
                        }
                        // Temporary and permanent lockout both count as locked and carry no cause.
                        // Any other error wraps errString in a RuntimeException for the exception
                        // listener. A lockout before any mismatch ends in
                        // onStartFailedByDeviceLocked.
                        boolean locked = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                                || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                        onSensorStopped(locked, locked ? null : new RuntimeException(String.valueOf(errString)));
                    }
                }, null);
            } catch (SecurityException e) {
                onSensorStopped(false, e);
            }
        }

        @Override
        protected void doCancelIdentify() {
            if (mCancellationSignal != null) {
                mCancellationSignal.cancel();
                // Nulled so that a second cancel does nothing.
                mCancellationSignal = null;
            }
        }
    }
}
