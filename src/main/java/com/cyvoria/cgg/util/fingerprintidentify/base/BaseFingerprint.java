package com.cyvoria.cgg.util.fingerprintidentify.base;

/**
 * One fingerprint identification at a time on a sensor: counts failed attempts against the
 * allowed number and reports the outcome to an {@link IdentifyListener}. Subclasses drive the
 * sensor and report its events through the onSensor* methods.
 */
public abstract class BaseFingerprint {

    private final ExceptionListener mExceptionListener;
    private IdentifyListener mIdentifyListener;
    private int mMaxAvailableTimes;
    private int mNumberOfFailures;
    private boolean mIsIdentifying;

    protected BaseFingerprint(ExceptionListener exceptionListener) {
        mExceptionListener = exceptionListener;
    }

    /**
     * Starts identification; after maxAvailableTimes failed attempts it stops and reports
     * onFailed(false).
     */
    public void startIdentify(int maxAvailableTimes, IdentifyListener listener) {
        mMaxAvailableTimes = maxAvailableTimes;
        mIdentifyListener = listener;
        mNumberOfFailures = 0;
        if (!isEnable()) {
            listener.onFailed(false);
            return;
        }
        mIsIdentifying = true;
        doIdentify();
    }

    public void cancelIdentify() {
        if (mIsIdentifying) {
            mIsIdentifying = false;
            doCancelIdentify();
        }
    }

    /**
     * True when the sensor is present and at least one fingerprint is enrolled.
     */
    public abstract boolean isEnable();

    protected abstract void doIdentify();

    protected abstract void doCancelIdentify();

    protected void onSensorSucceed() {
        if (mIsIdentifying) {
            mIsIdentifying = false;
            mIdentifyListener.onSucceed();
        }
    }

    protected void onSensorNotMatch() {
        if (!mIsIdentifying) {
            return;
        }
        mNumberOfFailures++;
        if (mNumberOfFailures < mMaxAvailableTimes) {
            mIdentifyListener.onNotMatch(mMaxAvailableTimes - mNumberOfFailures);
        } else {
            cancelIdentify();
            mIdentifyListener.onFailed(false);
        }
    }

    /**
     * The sensor stopped by itself; locked means too many attempts locked it for a while.
     */
    protected void onSensorStopped(boolean locked, Throwable cause) {
        if (!mIsIdentifying) {
            return;
        }
        mIsIdentifying = false;
        if (cause != null) {
            onCatchException(cause);
        }
        if (locked && mNumberOfFailures == 0) {
            mIdentifyListener.onStartFailedByDeviceLocked();
        } else {
            mIdentifyListener.onFailed(locked);
        }
    }

    protected void onCatchException(Throwable exception) {
        if (mExceptionListener != null) {
            mExceptionListener.onCatchException(exception);
        }
    }

    public interface IdentifyListener {
        void onSucceed();

        /**
         * A finger did not match; availableTimes attempts are left and identification goes on.
         */
        void onNotMatch(int availableTimes);

        void onFailed(boolean isDeviceLocked);

        void onStartFailedByDeviceLocked();
    }

    public interface ExceptionListener {
        void onCatchException(Throwable exception);
    }
}
