package com.cyvoria.cgg.service;

import android.database.SQLException;
import android.util.Log;

import com.cyvoria.cgg.data.JobClientSignature;
import com.cyvoria.cgg.data.JobPunchCardInfo;
import com.cyvoria.cgg.data.JobRemark;
import com.cyvoria.cgg.data.PunchCardInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.http.HttpUtil;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Uploads the records queued in the local database: punches and outdoor punches, job punches, job
 * remarks and client signatures, in that order and oldest first within each queue. A record the
 * server accepts is deleted. A record the server answers with a refusal is moved to its *Fail
 * table, since sending it again would be refused again. When a record gets no answer (no network,
 * expired session) it stays queued and the run stops there, so later records never overtake it.
 */
public class DealPunchCard {

    private static final String TAG = DealPunchCard.class.getName();

    /**
     * One upload at a time. A caller arriving during a run waits for it, then sends whatever is
     * still queued, including records added meanwhile.
     */
    private static final ReentrantLock UPLOAD_LOCK = new ReentrantLock();

    private DealPunchCard() {
    }

    /**
     * Runs on the calling thread, which must not be the main thread (it does network I/O).
     *
     * @throws InterruptedException if interrupted while waiting for a running upload
     */
    public static void uploadData() throws InterruptedException {
        UPLOAD_LOCK.lockInterruptibly();
        try {
            if (uploadPunchCards() && uploadJobPunchCards() && uploadJobRemarks()) {
                uploadJobSignatures();
            }
        } catch (SQLException e) {
            // The record in hand stays queued and is sent again on the next run.
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        } finally {
            UPLOAD_LOCK.unlock();
        }
    }

    /**
     * True while any queue still holds a record to send. Refused records in the *Fail tables do
     * not count.
     */
    public static boolean hasPunchData() {
        DataBaseService db = DataBaseService.getInstance();
        return !db.getAllPunchCard().isEmpty()
                || !db.getAllJobPunchCard().isEmpty()
                || !db.getAllJobRemark().isEmpty()
                || !db.getAllJobSignature().isEmpty();
    }

    private static boolean uploadPunchCards() {
        DataBaseService db = DataBaseService.getInstance();
        for (PunchCardInfo card : db.getAllPunchCard()) {
            Map<String, Object> result = HttpUtil.punchCard2(card.getEmploymentId(), card.getGpsLat(),
                    card.getGpsLong(), card.getRecordTime(), card.isOutfield(), card.getWorkDetail(),
                    card.getIpAddress(), card.getSsid(), card.getCompanyId(), card.getEmployeeId(),
                    card.getCardType(), card.getRecordDate(), card.getFrPhotoId(), card.getFrIndex(),
                    card.getWorkspotId(), card.getEncodedImage(), card.getExtension(), card.getAddress(),
                    card.getBatteryLevel(), card.isAdHocFacePrint(), card.isBiometric(), card.getDeviceId());
            if (isSuccess(result)) {
                db.deletePunchCard(card);
            } else if (isRefused(result)) {
                Log.d(TAG, "punch refused: " + result.get("message"));
                db.insertPunchCardFail(card);
                db.deletePunchCard(card);
            } else {
                return false;
            }
        }
        return true;
    }

    private static boolean uploadJobPunchCards() {
        DataBaseService db = DataBaseService.getInstance();
        for (JobPunchCardInfo card : db.getAllJobPunchCard()) {
            Map<String, Object> result = HttpUtil.markJobTime(card.getJobOrderId(), card.getEmploymentId(),
                    card.getEmployeeId(), card.getGpsLat(), card.getGpsLong(), card.getIpAddress(),
                    card.getSsid(), card.getCompanyId(), card.getWorkspotId(), card.getCardType(),
                    card.getFrPhotoId(), card.getFrIndex(), card.getRecordTime(), card.getAddress(),
                    card.getEncodedImage(), card.getExtension(), card.getBatteryLevel(),
                    card.isAdHocFacePrint(), card.isBiometric(), card.getDeviceId());
            if (isSuccess(result)) {
                db.deleteJobPunchCard(card);
            } else if (isRefused(result)) {
                Log.d(TAG, "job punch refused: " + result.get("message"));
                db.insertJobPunchCardFail(card);
                db.deleteJobPunchCard(card);
            } else {
                return false;
            }
        }
        return true;
    }

    private static boolean uploadJobRemarks() {
        DataBaseService db = DataBaseService.getInstance();
        for (JobRemark remark : db.getAllJobRemark()) {
            Map<String, Object> result = HttpUtil.saveJobRemarks(remark.getJobEmploymentId(),
                    remark.getCompanyId(), remark.getJobOrderId(), remark.getRemarks());
            if (isSuccess(result)) {
                db.deleteJobRemark(remark);
            } else if (isRefused(result)) {
                Log.d(TAG, "job remarks refused: " + result.get("message"));
                db.insertJobRemarkFail(remark);
                db.deleteJobRemark(remark);
            } else {
                return false;
            }
        }
        return true;
    }

    private static boolean uploadJobSignatures() {
        DataBaseService db = DataBaseService.getInstance();
        for (JobClientSignature signature : db.getAllJobSignature()) {
            Map<String, Object> result = HttpUtil.clientSignsJob(signature.getEmploymentId(),
                    signature.getCompanyId(), signature.getJobOrderId(), signature.getClientRating(),
                    signature.getClientComment(), signature.getEncodedImage(), signature.getExtension(),
                    signature.isEmailNeeded(), signature.getClientEmail());
            if (isSuccess(result)) {
                db.deleteJobSignature(signature);
            } else if (isRefused(result)) {
                Log.d(TAG, "client signature refused: " + result.get("message"));
                db.insertJobSignatureFail(signature);
                db.deleteJobSignature(signature);
            } else {
                return false;
            }
        }
        return true;
    }

    private static boolean isSuccess(Map<String, Object> result) {
        return Boolean.TRUE.equals(result.get("isSuccess"));
    }

    /**
     * The server answered and said no. HttpUtil puts status or message in the result only when
     * the reply was a JSON object.
     */
    private static boolean isRefused(Map<String, Object> result) {
        return result.containsKey("status") || result.containsKey("message");
    }
}
