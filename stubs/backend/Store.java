package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.security.PublicKey;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * In-memory data of the backend stand-in, seeded from seed.json. Only the server's request
 * thread touches it, under the server's lock.
 */
final class Store {
    static final ZoneOffset HK = ZoneOffset.ofHours(8);
    static final DateTimeFormatter REG_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Time-sheet punch types in the order of a working day, and their field stems. */
    static final String[] CARD_TYPES = {"WORK_IN", "LUNCH_OUT", "LUNCH_IN", "WORK_OUT", "OT_IN", "OT_OUT"};
    static final String[] STEMS = {"workIn", "lunchOut", "lunchIn", "workOut", "otIn", "otOut"};

    static class Company {
        long id;
        String code, name, encodedLogo = "";
        boolean enterprise, outdoorFrRequired, allowCrossDay = true;
        int frozenDays = 31;
        /** Scheduled time ("HH:mm", "" = not required) per stem, plus "instruction". */
        Map<String, String> shift = new HashMap<>();
        Map<String, String> labels = new HashMap<>();
        /** ISO days of week that are rest days (6 = Saturday, 7 = Sunday). */
        List<Integer> restDays = new ArrayList<>();
        /** Public holidays as "MM-dd", every year. */
        List<String> publicHolidays = new ArrayList<>();
        JsonObject frSetting = new JsonObject();
        JsonObject jobSetting = new JsonObject();
        List<WorkSpot> workspots = new ArrayList<>();
        List<LeaveType> leaveTypes = new ArrayList<>();
        List<Job> jobs = new ArrayList<>();
        List<Notice> notices = new ArrayList<>();
        /** Staff records the company keeps for people who have not joined yet. */
        List<Invite> invited = new ArrayList<>();
    }

    static class WorkSpot {
        long id;
        String name, code, uuid, major, minor, f1, f2, f3, gpsLat, gpsLong, remarks = "", regDate;
        boolean registered = true;
    }

    static class LeaveType {
        long id;
        String code, name;
    }

    static class Invite {
        String mobileCountryNo, mobileNo, name, department, position;
    }

    /** A company notice; posted is "yyyy-MM-dd HH:mm:ss" in GMT+08:00. */
    static class Notice {
        long id;
        String name, content, posted;
    }

    static class Job {
        long id, employmentId;
        String jobNo, jobType, jobDesc, remarks = "", clientName, clientAddress, clientEmail = "";
        String clientTelCountry = "", clientTelArea = "", clientTelNumber = "", clientContactPerson = "";
        double clientAddressGpsLat, clientAddressGpsLng;
        /** Seed: scheduled day as days from the server's start date, with "HH:mm" times. */
        int scheduledDay;
        String startTime = "09:00", endTime = "18:00";
        String scheduledStart, scheduledEnd, rawStartDate = "", rawEndDate = "";
        boolean signed, emailNeeded;
        double clientRating;
        String clientComment = "", clientSignature = "", emailAddress = "";
    }

    static class Account {
        long id;
        String name, email = "", mobileCountryNo, mobileNo, password, regDate, encodedIcon = "", friendlyName = "";
        boolean storePhoto = true, euCitizen;
        /** Face photos by photoType 1..5; faceprints are photoType 6. */
        Map<Integer, Face> faces = new TreeMap<>();
        List<Face> faceprints = new ArrayList<>();
        String notificationType = "", notificationCode = "";
        List<Long> readNotices = new ArrayList<>();
    }

    static class Face {
        long id, date;
        String encodedPhoto, extension;
        boolean active = true;
    }

    static class Employment {
        long id, employeeId, companyId;
        String code = "", department = "", position = "", idProof = "", addressProof = "";
        boolean idApprove, addressApprove, canApproveLeave;
    }

    static class Punch {
        long id, employmentId, companyId, workspotId, frPhotoId, frIndex;
        String cardType, recordTime, recordDate, address, ipAddress, ssid, workDetail, encodedImage, deviceId;
        LocalDate day;
        double gpsLat, gpsLong;
        boolean outfield, biometric;
        int abnormal;
    }

    static class Leave {
        long id, employmentId, leaveId, managerEmploymentId;
        /** Seed: first day as days from the server's start date, and the number of days. */
        int startDay, days;
        List<String> dates = new ArrayList<>();
        String reason = "", status = "in_progress", applyDate, comment = "", managerAction = "", managerComment = "";
    }

    static class Device {
        String id, brand, device, code, challenge;
        long accountId, codeTime;
        PublicKey key;
        boolean verified;
    }

    static class ResetRequest {
        long id, accountId, time;
        String code;
        boolean verified;
    }

    static class Pending {
        String code;
        long time;

        Pending(String code, long time) {
            this.code = code;
            this.time = time;
        }
    }

    /** Shape of seed.json. */
    static class Seed {
        List<Company> companies = new ArrayList<>();
        List<Account> employees = new ArrayList<>();
        List<Employment> employments = new ArrayList<>();
        List<Leave> leaves = new ArrayList<>();
        JsonObject appVersions = new JsonObject();
        Map<String, String> ipCountries = new HashMap<>();
    }

    final List<Company> companies;
    final List<Account> accounts;
    final List<Employment> employments;
    final List<Leave> leaves;
    final List<Punch> punches = new ArrayList<>();
    final JsonObject appVersions;
    final Map<String, String> ipCountries;
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Device> devices = new HashMap<>();
    /** Codes sent by SMS/e-mail, keyed by "countryCode mobileNo". */
    final Map<String, Pending> codes = new HashMap<>();
    final Map<Long, ResetRequest> resets = new HashMap<>();
    private long nextId = 100000;

    Store(Reader seedJson) {
        Seed seed = new Gson().fromJson(seedJson, Seed.class);
        companies = seed.companies;
        accounts = seed.employees;
        employments = seed.employments;
        leaves = seed.leaves;
        appVersions = seed.appVersions;
        ipCountries = seed.ipCountries;
        LocalDate today = LocalDate.now(HK);
        for (Company c : companies) {
            for (Job j : c.jobs) {
                LocalDate d = today.plusDays(j.scheduledDay);
                j.scheduledStart = d + "T" + j.startTime + ":00+08:00";
                j.scheduledEnd = d + "T" + j.endTime + ":00+08:00";
                if (!j.rawStartDate.isEmpty()) j.rawStartDate = d + "T" + j.rawStartDate + ":00+08:00";
                if (!j.rawEndDate.isEmpty()) j.rawEndDate = d + "T" + j.rawEndDate + ":00+08:00";
            }
        }
        for (Leave l : leaves) {
            Company c = company(employment(l.employmentId).companyId);
            for (LocalDate d = today.plusDays(l.startDay); l.dates.size() < l.days; d = d.plusDays(1)) {
                if (!isRestDay(c, d)) l.dates.add(d.toString());
            }
            l.applyDate = today.minusDays(1) + "T10:00:00";
        }
    }

    synchronized long newId() {
        return ++nextId;
    }

    static String cc(String countryCode) {
        return countryCode == null ? "" : countryCode.replace("+", "").trim();
    }

    Company company(long id) {
        for (Company c : companies) if (c.id == id) return c;
        return null;
    }

    Company companyByCode(String code) {
        for (Company c : companies) if (c.code.equalsIgnoreCase(code.trim())) return c;
        return null;
    }

    Account account(long id) {
        for (Account a : accounts) if (a.id == id) return a;
        return null;
    }

    Account accountByMobile(String countryCode, String mobileNo) {
        for (Account a : accounts) {
            if (cc(a.mobileCountryNo).equals(cc(countryCode)) && a.mobileNo.equals(mobileNo.trim())) return a;
        }
        return null;
    }

    Account accountByEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        for (Account a : accounts) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    Employment employment(long id) {
        for (Employment e : employments) if (e.id == id) return e;
        return null;
    }

    Employment employmentIn(long accountId, long companyId) {
        for (Employment e : employments) if (e.employeeId == accountId && e.companyId == companyId) return e;
        return null;
    }

    List<Employment> employmentsOf(long accountId) {
        List<Employment> list = new ArrayList<>();
        for (Employment e : employments) if (e.employeeId == accountId) list.add(e);
        return list;
    }

    List<Employment> staffOf(long companyId) {
        List<Employment> list = new ArrayList<>();
        for (Employment e : employments) if (e.companyId == companyId) list.add(e);
        return list;
    }

    Leave leave(long id) {
        for (Leave l : leaves) if (l.id == id) return l;
        return null;
    }

    LeaveType leaveType(Company c, long id) {
        for (LeaveType t : c.leaveTypes) if (t.id == id) return t;
        return null;
    }

    Job job(Company c, long id) {
        for (Job j : c.jobs) if (j.id == id) return j;
        return null;
    }

    boolean isHoliday(Company c, LocalDate d) {
        return c.publicHolidays.contains(d.toString().substring(5));
    }

    boolean isRestDay(Company c, LocalDate d) {
        return c.restDays.contains(d.getDayOfWeek().getValue()) || isHoliday(c, d);
    }

    /** The employment's leave on that day whose status is one of the given ones, or null. */
    Leave leaveOn(long employmentId, LocalDate d, String... statuses) {
        for (Leave l : leaves) {
            if (l.employmentId != employmentId || !l.dates.contains(d.toString())) continue;
            for (String s : statuses) if (s.equals(l.status)) return l;
        }
        return null;
    }

    /** The last punch of each time-sheet type that day, index as in CARD_TYPES. */
    Punch[] dayPunches(long employmentId, LocalDate d) {
        Punch[] last = new Punch[CARD_TYPES.length];
        for (Punch p : punches) {
            if (p.employmentId != employmentId || !d.equals(p.day)) continue;
            int i = typeIndex(p.cardType);
            if (i >= 0) last[i] = p;
        }
        return last;
    }

    static int typeIndex(String cardType) {
        for (int i = 0; i < CARD_TYPES.length; i++) if (CARD_TYPES[i].equals(cardType)) return i;
        return -1;
    }

    boolean isFrozen(Company c, LocalDate d) {
        return d.isBefore(LocalDate.now(HK).minusDays(c.frozenDays));
    }

    /** The date part of "yyyy-MM-dd...", "yyyy/MM/dd..." or null when it has none. */
    static LocalDate day(String s) {
        if (s == null || s.length() < 10) return null;
        try {
            return LocalDate.parse(s.substring(0, 10).replace('/', '-'));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The zone offset of an ISO date-time such as "2026-01-02T00:00:00+08:00", else +08:00. */
    static ZoneOffset offset(String s) {
        try {
            return OffsetDateTime.parse(s).getOffset();
        } catch (RuntimeException e) {
            return HK;
        }
    }
}
