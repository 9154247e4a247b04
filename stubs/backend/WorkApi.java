package backend;

import static backend.BackendServer.Y;
import static backend.BackendServer.failure;
import static backend.BackendServer.nz;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.result;
import static backend.BackendServer.success;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.BackendServer.Route;
import backend.Store.Company;
import backend.Store.Employment;
import backend.Store.Invite;
import backend.Store.Job;
import backend.Store.Notice;
import backend.Store.Punch;
import backend.Store.WorkSpot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiPredicate;

/**
 * Employers and work: companies and employments, work spots, FR/outdoor settings, punches and the
 * time sheets made from them, who's in/rest/late/off/early leave, outdoor history, job orders and
 * company notices.
 */
final class WorkApi {
    private static final int JOB_PAGE = 10;
    private final Store st;

    WorkApi(BackendServer srv) {
        this.st = srv.store;
    }

    void register(Map<String, Route> r) {
        r.put("employeeGetCompanyList", new Route(Y, this::companyList));
        r.put("uploadIDProof", new Route(Y, req -> uploadProof(req, true)));
        r.put("uploadAddressProof", new Route(Y, req -> uploadProof(req, false)));
        r.put("employeeAddCompany", new Route(Y, this::addCompany));
        r.put("employeeGetCompanyByCode", new Route(Y, this::companyByCode));
        r.put("employeeDeleteCompany", new Route(Y, this::deleteCompany));
        r.put("employeeGetAppFRSetting", new Route(Y, this::frSetting));
        r.put("employeeGetOutdoorSetting", new Route(Y, this::outdoorSetting));
        r.put("employeeGetWorkspot", new Route(Y, this::workspots));
        r.put("employee/getCompanyStatus", new Route(Y, this::companyStatus));
        r.put("employeePunchCard2", new Route(Y, this::punch));
        r.put("employeeGetTimeRecords2", new Route(Y, this::timeRecords));
        r.put("employeeGetTimeRecordDetail", new Route(Y, this::recordDetail));
        r.put("employeeOutdoorHistory", new Route(Y, this::outdoorHistory));
        r.put("employeeGetWhosIn", new Route(Y, req -> whos(req, (e, d) -> punches(e, d)[0] != null)));
        r.put("employeeGetWhosRest", new Route(Y, req -> whos(req, this::resting)));
        r.put("employeeGetWhosLate", new Route(Y, req -> whos(req, (e, d) -> offSchedule(e, d, 0))));
        r.put("employeeGetWhosOff", new Route(Y, req -> whos(req,
                (e, d) -> !resting(e, d) && punches(e, d)[0] == null)));
        r.put("employeeGetWhosEarlyLeave", new Route(Y, req -> whos(req, (e, d) -> offSchedule(e, d, 3))));
        r.put("employeeGetJobList", new Route(Y, this::jobList));
        r.put("employeeGetJobDetail", new Route(Y, this::jobDetail));
        r.put("employeeSaveJobRemarks", new Route(Y, this::saveRemarks));
        r.put("employeeClientSignsJob", new Route(Y, this::clientSigns));
        r.put("employeeMarkJobTime", new Route(Y, this::markJobTime));
        r.put("employeeGetNoticeList", new Route(Y, this::noticeList));
        r.put("employeeMarkNoticeRead", new Route(Y, this::markNoticeRead));
    }

    /** The caller's employment with this id, or null. */
    private Employment mine(Req r, long employmentId) {
        Employment e = st.employment(employmentId);
        return e != null && e.employeeId == r.user.id ? e : null;
    }

    private Punch[] punches(Employment e, LocalDate d) {
        return st.dayPunches(e.id, d);
    }

    private boolean resting(Employment e, LocalDate d) {
        return st.isRestDay(st.company(e.companyId), d) || st.leaveOn(e.id, d, "approved") != null;
    }

    /** Work in later than the shift's, or (index 3) work out earlier than the shift's. */
    private boolean offSchedule(Employment e, LocalDate d, int index) {
        Punch p = punches(e, d)[index];
        String planned = nz(st.company(e.companyId).shift.get(Store.STEMS[index]));
        if (p == null || planned.isEmpty() || resting(e, d)) return false;
        String actual = p.recordTime.substring(11, 16);
        return index == 0 ? actual.compareTo(planned) > 0 : actual.compareTo(planned) < 0;
    }

    private Reply companyList(Req r) {
        JsonArray list = new JsonArray();
        for (Employment e : st.employmentsOf(r.user.id)) {
            Company c = st.company(e.companyId);
            list.add(obj("id", e.id, "companyCode", c.code, "companyId", c.id, "companyName", c.name,
                    "idApprove", e.idApprove, "encodedLogo", c.encodedLogo, "position", e.position,
                    "department", e.department, "addressApprove", e.addressApprove));
        }
        return ok(list);
    }

    /** The notices of every company the caller works for, with the caller's read state. */
    private Reply noticeList(Req r) {
        JsonArray list = new JsonArray();
        for (Employment e : st.employmentsOf(r.user.id)) {
            for (Notice n : st.company(e.companyId).notices) {
                long postDate = LocalDateTime.parse(n.posted, Store.REG_DATE).toInstant(Store.HK).toEpochMilli();
                list.add(obj("id", n.id, "noticeRead", r.user.readNotices.contains(n.id),
                        "notice", obj("name", n.name, "content", n.content, "postDate", postDate)));
            }
        }
        return ok(list);
    }

    private Reply markNoticeRead(Req r) {
        long id = r.l("noticeId");
        for (Employment e : st.employmentsOf(r.user.id)) {
            for (Notice n : st.company(e.companyId).notices) {
                if (n.id == id) {
                    if (!r.user.readNotices.contains(id)) r.user.readNotices.add(id);
                    return success("success");
                }
            }
        }
        return failure("noSuchNotice");
    }

    private Reply uploadProof(Req r, boolean idProof) {
        Employment e = mine(r, r.l("employmentId"));
        if (e == null) return failure("noSuchEmployment");
        if (!r.has("encodedData")) return failure("invalidData");
        if (idProof) {
            e.idProof = r.s("encodedData");
        } else {
            e.addressProof = r.s("encodedData");
        }
        return success("success");
    }

    private Invite invite(Company c, Req r) {
        for (Invite i : c.invited) {
            if (Store.cc(i.mobileCountryNo).equals(Store.cc(r.user.mobileCountryNo)) && i.mobileNo.equals(r.user.mobileNo)) {
                return i;
            }
        }
        return null;
    }

    private Reply companyByCode(Req r) {
        Company c = st.companyByCode(r.s("companyCode"));
        if (c == null) return failure("No such company");
        if (st.employmentIn(r.user.id, c.id) != null) return failure("Employment already exists");
        Invite i = invite(c, r);
        if (i == null) return ok(obj("status", "notFound", "name", c.name, "encodedLogo", c.encodedLogo));
        return ok(obj("status", "found", "employeeName", i.name, "employeeDepartment", i.department,
                "employeePosition", i.position, "name", c.name, "encodedLogo", c.encodedLogo));
    }

    private Reply addCompany(Req r) {
        Company c = st.companyByCode(r.s("companyCode"));
        if (c == null) return failure("No such company");
        if (st.employmentIn(r.user.id, c.id) != null) return failure("Employment already exists");
        Employment e = new Employment();
        e.id = st.newId();
        e.employeeId = r.user.id;
        e.companyId = c.id;
        e.code = r.has("employmentCode") ? r.s("employmentCode") : "E" + e.id;
        Invite i = invite(c, r);
        if (i != null) {
            e.department = i.department;
            e.position = i.position;
            c.invited.remove(i);
        }
        st.employments.add(e);
        return success("Employment added");
    }

    private Reply deleteCompany(Req r) {
        Employment e = st.employmentIn(r.user.id, r.l("companyId"));
        if (e == null) return failure("noSuchEmployment");
        st.employments.remove(e);
        return success("success");
    }

    private Reply frSetting(Req r) {
        Company c = st.company(r.l("companyId"));
        if (c == null) return ok(obj("status", "failed", "message", "companyNotFound", "allowCardByBiometric", false));
        Employment e = mine(r, r.l("employmentId"));
        if (e == null || e.companyId != c.id) return failure("noSuchEmployment");
        JsonObject o = c.frSetting.deepCopy();
        o.addProperty("status", "success");
        return ok(o);
    }

    private Reply outdoorSetting(Req r) {
        Employment e = mine(r, r.l("employmentId"));
        if (e == null || e.companyId != r.l("companyId")) return failure("noSuchEmployment");
        return ok(obj("status", "success", "outdoorFrRequired", st.company(e.companyId).outdoorFrRequired));
    }

    private Reply workspots(Req r) {
        Company c = st.company(r.l("companyId"));
        if (c == null || st.employmentIn(r.user.id, c.id) == null) return failure("noSuchEmployment");
        JsonArray list = new JsonArray();
        for (WorkSpot w : c.workspots) {
            list.add(obj("gpsLat", w.gpsLat, "gpsLong", w.gpsLong, "regDate", w.regDate,
                    "registered", String.valueOf(w.registered), "remarks", w.remarks,
                    "workspot", obj("id", w.id, "name", w.name, "code", w.code, "uuid", w.uuid, "major", w.major,
                            "minor", w.minor, "f1", w.f1, "f2", w.f2, "f3", w.f3)));
        }
        return ok(list);
    }

    private Reply companyStatus(Req r) {
        Employment e = mine(r, r.l("employmentId"));
        if (e == null || e.companyId != r.l("companyId")) return new Reply(404, BackendServer.fail("noSuchEmployment"));
        return ok(obj("isEnterprise", st.company(e.companyId).enterprise, "message", ""));
    }

    /** A device the caller enrolled and verified. */
    private boolean trustedDevice(Req r) {
        Store.Device d = st.devices.get(r.s("deviceId"));
        return d != null && d.verified && d.accountId == r.user.id;
    }

    private Reply punch(Req r) {
        Employment e = mine(r, r.l("employmentId"));
        if (e == null) return failure("noSuchEmployment");
        Company c = st.company(e.companyId);
        String type = r.s("cardType");
        LocalDate day = Store.day(r.s("recordDate"));
        if (Store.typeIndex(type) < 0 && !"OUTDOOR".equals(type)) return failure("invalidCardType");
        if (day == null || r.s("recordTime").length() < 19) return failure("invalidDate");
        for (Punch p : st.punches) {
            if (p.employmentId == e.id && p.cardType.equals(type) && p.recordTime.equals(r.s("recordTime"))) {
                return success("success");
            }
        }
        if (st.isFrozen(c, day)) return failure("frozen");
        if (r.b("isBiometric") && !trustedDevice(r)) return failure("invalidDevice");
        if ("OUTDOOR".equals(type) && c.outdoorFrRequired && r.l("frPhotoId") <= 0 && !r.b("isBiometric")) {
            return failure("outdoorFrRequired");
        }
        Punch p = new Punch();
        p.id = st.newId();
        p.employmentId = e.id;
        p.companyId = c.id;
        p.cardType = type;
        p.recordTime = r.s("recordTime");
        p.recordDate = r.s("recordDate");
        p.day = day;
        p.gpsLat = r.d("gpsLat");
        p.gpsLong = r.d("gpsLong");
        p.workspotId = r.l("workspotId");
        p.frPhotoId = r.l("frPhotoId");
        p.frIndex = r.l("frIndex");
        p.address = r.s("address");
        p.ipAddress = r.s("ipAddress");
        p.ssid = r.s("ssid");
        p.workDetail = r.s("workDetail");
        p.encodedImage = r.s("encodedImage");
        p.outfield = r.b("outfield");
        p.biometric = r.b("isBiometric");
        p.deviceId = r.s("deviceId");
        p.abnormal = abnormal(p);
        st.punches.add(p);
        return success("success");
    }

    /** 1 no work spot, 2 out of order, 4 no location, 16 punched before (as the app marks it). */
    private int abnormal(Punch p) {
        int i = Store.typeIndex(p.cardType);
        if (i < 0) return 0;
        Punch[] day = st.dayPunches(p.employmentId, p.day);
        Employment e = st.employment(p.employmentId);
        int code = p.workspotId < 1 ? 1 : 0;
        if (p.gpsLat == 0 && p.gpsLong == 0) code += 4;
        if (day[i] != null) code += 16;
        for (int j = 0; j < Store.STEMS.length; j++) {
            boolean done = day[j] != null;
            boolean needed = need(e, p.day, j);
            if ((j < i && !done && needed) || (j > i && done)) {
                code += 2;
                break;
            }
        }
        return code;
    }

    private boolean need(Employment e, LocalDate d, int index) {
        Company c = st.company(e.companyId);
        return !nz(c.shift.get(Store.STEMS[index])).isEmpty() && !st.isRestDay(c, d)
                && st.leaveOn(e.id, d, "approved") == null;
    }

    private Reply timeRecords(Req r) {
        Employment e = st.employment(r.l("employmentId"));
        if (e == null || st.employmentIn(r.user.id, e.companyId) == null) return failure("noSuchEmployment");
        LocalDate from = Store.day(r.s("fromDate"));
        LocalDate to = Store.day(r.s("toDate"));
        if (from == null || to == null || to.isBefore(from) || from.plusDays(92).isBefore(to)) {
            return failure("invalidDateRange");
        }
        ZoneOffset zone = Store.offset(r.s("fromDate"));
        JsonArray rows = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) rows.add(timeRow(e, d, zone));
        return ok(rows);
    }

    /** One time-sheet day: the last punch of each type, what the shift needs, and the day's state. */
    private JsonObject timeRow(Employment e, LocalDate d, ZoneOffset zone) {
        Company c = st.company(e.companyId);
        Punch[] day = st.dayPunches(e.id, d);
        boolean working = need(e, d, 0);
        JsonObject o = obj("tsDate", d.atStartOfDay(zone).toInstant().toEpochMilli(), "timeSheetDate", d.toString(),
                "shiftInstruction", working ? nz(c.shift.get("instruction")) : "",
                "isFrozen", st.isFrozen(c, d), "isAllowCrossDay", c.allowCrossDay);
        for (int i = 0; i < Store.STEMS.length; i++) {
            String stem = Store.STEMS[i];
            String cap = Character.toUpperCase(stem.charAt(0)) + stem.substring(1);
            Punch p = day[i];
            o.addProperty("ori" + cap, p == null ? "" : p.recordTime.substring(11, 16));
            o.addProperty("ori" + cap + "Record", p == null ? "" : p.recordTime);
            o.addProperty("ori" + cap + "RecordId", p == null ? 0 : p.id);
            o.addProperty("abnormal" + cap, p == null ? 0 : p.abnormal);
            o.addProperty(stem + "Need", need(e, d, i));
            o.addProperty(stem + "Label", nz(c.labels.get(stem)));
        }
        return o;
    }

    private Reply recordDetail(Req r) {
        Employment e = st.employment(r.l("employmentId"));
        if (e == null || st.employmentIn(r.user.id, e.companyId) == null) return result("fail", "noSuchEmployment", null);
        if (!st.company(e.companyId).enterprise) return result("fail", "enterpriseCompanyOnly", null);
        for (Punch p : st.punches) {
            if (p.id == r.l("recordId") && p.employmentId == e.id) {
                JsonObject data = obj("gpsAddress", p.gpsLat + ", " + p.gpsLong, "address", p.address,
                        "ipAddress", p.ipAddress, "ssid", p.ssid, "gpsLat", p.gpsLat, "gpsLong", p.gpsLong,
                        "image", p.encodedImage);
                return result("success", "success", BackendServer.GSON.toJson(data));
            }
        }
        return result("fail", "invalidRecord", null);
    }

    private Reply outdoorHistory(Req r) {
        Employment e = st.employmentIn(r.user.id, r.l("companyId"));
        if (e == null) return failure("noSuchEmployment");
        JsonArray list = new JsonArray();
        for (int i = st.punches.size() - 1; i >= 0; i--) {
            Punch p = st.punches.get(i);
            if (p.employmentId != e.id || !"OUTDOOR".equals(p.cardType)) continue;
            list.add(obj("id", p.id, "gpsLat", p.gpsLat, "gpsLong", p.gpsLong, "recordTime", hourOffset(p.recordTime),
                    "recordDate", hourOffset(p.recordDate), "workDetail", p.workDetail, "address", p.address));
        }
        return ok(list);
    }

    /**
     * The time with its zone offset cut to the hours ("...+08:00" -> "...+08"): the form the app gives its own
     * copy of an outdoor record, which it merges with these by equal recordDate and recordTime.
     */
    private static String hourOffset(String time) {
        return time.length() > 22 ? time.substring(0, time.length() - 3) : time;
    }

    /** The five who's lookups send the company id under "employmentId". */
    private Reply whos(Req r, BiPredicate<Employment, LocalDate> test) {
        long companyId = r.l("employmentId");
        if (st.employmentIn(r.user.id, companyId) == null) return failure("noSuchEmployment");
        LocalDate d = Store.day(r.s("date"));
        if (d == null) return failure("invalidDate");
        String search = r.s("searchText").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (Employment e : st.staffOf(companyId)) {
            Store.Account a = st.account(e.employeeId);
            String text = (a.name + " " + e.department + " " + e.position).toLowerCase(Locale.ROOT);
            if (!text.contains(search) || !test.test(e, d)) continue;
            list.add(obj("id", e.id, "name", a.name, "department", e.department, "position", e.position));
        }
        return ok(list);
    }

    // ---- job orders ----

    private JsonObject jobJson(Job j) {
        Employment e = st.employment(j.employmentId);
        Store.Account a = e == null ? null : st.account(e.employeeId);
        return obj("id", j.id, "employmentId", j.employmentId, "jobNo", j.jobNo, "jobType", j.jobType,
                "jobDesc", j.jobDesc, "clientName", j.clientName, "clientAddress", j.clientAddress,
                "scheduledStart", j.scheduledStart, "scheduledEnd", j.scheduledEnd,
                "rawStartDate", j.rawStartDate, "rawEndDate", j.rawEndDate, "signed", j.signed,
                "status", j.rawEndDate.isEmpty() ? "open" : "done", "employmentName", a == null ? "" : a.name);
    }

    /** The job of the caller's company, with the caller's employment there; null when either is missing. */
    private Job job(Req r) {
        Employment e = mine(r, r.l("employmentId"));
        Company c = st.company(r.l("companyId"));
        if (e == null || c == null || e.companyId != c.id) return null;
        return st.job(c, r.l("jobOrderId"));
    }

    private Reply jobList(Req r) {
        Employment e = mine(r, r.l("employmentId"));
        Company c = st.company(r.l("companyId"));
        if (e == null || c == null || e.companyId != c.id) return failure("noSuchEmployment");
        String status = r.s("status");
        String search = r.s("searchText").trim().toLowerCase(Locale.ROOT);
        List<Job> found = new ArrayList<>();
        for (Job j : c.jobs) {
            if ("me".equals(r.s("range")) && j.employmentId != e.id) continue;
            if ("open".equals(status) && !j.rawEndDate.isEmpty() || "done".equals(status) && j.rawEndDate.isEmpty()) continue;
            String text = (j.jobNo + " " + j.jobType + " " + j.jobDesc + " " + j.clientName + " " + j.clientAddress)
                    .toLowerCase(Locale.ROOT);
            if (text.contains(search)) found.add(j);
        }
        found.sort(Comparator.comparing((Job j) -> j.scheduledStart));
        JsonArray list = new JsonArray();
        int limit = r.b("first") ? JOB_PAGE : found.size();
        for (int i = 0; i < Math.min(limit, found.size()); i++) list.add(jobJson(found.get(i)));
        return ok(list);
    }

    private Reply jobDetail(Req r) {
        Job j = job(r);
        if (j == null) return failure("invalidRecord");
        Company c = st.company(r.l("companyId"));
        Employment owner = st.employment(j.employmentId);
        Store.Account a = owner == null ? null : st.account(owner.employeeId);
        // Done and signed jobs stay editable: the app asks before it replaces a punch or a signature.
        boolean editable = j.employmentId == r.l("employmentId");
        JsonObject o = jobJson(j);
        for (Map.Entry<String, JsonElement> s : c.jobSetting.entrySet()) {
            if (s.getKey().startsWith("edit")) {
                o.addProperty(s.getKey(), editable && s.getValue().getAsBoolean());
            } else {
                o.add(s.getKey(), s.getValue());
            }
        }
        return ok(merge(o, obj("remarks", j.remarks, "clientAddressGpsLat", j.clientAddressGpsLat,
                "clientAddressGpsLng", j.clientAddressGpsLng, "clientEmail", j.clientEmail,
                "clientTelCountry", j.clientTelCountry, "clientTelArea", j.clientTelArea,
                "clientTelNumber", j.clientTelNumber, "clientContactPerson", j.clientContactPerson,
                "employmentName", a == null ? "" : a.name, "employmentDept", owner == null ? "" : owner.department,
                "employmentPosition", owner == null ? "" : owner.position, "clientRating", j.clientRating,
                "clientComment", j.clientComment)));
    }

    private static JsonObject merge(JsonObject into, JsonObject more) {
        for (Map.Entry<String, JsonElement> e : more.entrySet()) into.add(e.getKey(), e.getValue());
        return into;
    }

    private Reply saveRemarks(Req r) {
        Job j = job(r);
        if (j == null) return failure("invalidRecord");
        if (j.employmentId != r.l("employmentId")) return failure("noAccessRight");
        j.remarks = r.s("remarks");
        return success("success");
    }

    private Reply clientSigns(Req r) {
        Job j = job(r);
        if (j == null) return failure("invalidRecord");
        if (j.employmentId != r.l("employmentId")) return failure("noAccessRight");
        if (j.rawEndDate.isEmpty()) return failure("invalidStatus");
        if (!r.has("encodedImage")) return failure("invalidSignature");
        j.signed = true;
        j.clientSignature = r.s("encodedImage");
        j.clientRating = r.d("clientRating");
        j.clientComment = r.s("clientComment");
        j.emailNeeded = r.b("emailNeeded");
        j.emailAddress = r.s("emailAddress");
        if (j.emailNeeded && !j.emailAddress.isEmpty()) {
            System.out.println("[email] " + j.emailAddress + ": job " + j.jobNo + " signed by " + j.clientName);
        }
        return success("success");
    }

    private Reply markJobTime(Req r) {
        Job j = job(r);
        if (j == null) return failure("invalidRecord");
        if (j.employmentId != r.l("employmentId")) return failure("noAccessRight");
        if (r.s("recordTime").length() < 19) return failure("invalidDate");
        if (r.b("isBiometric") && !trustedDevice(r)) return failure("invalidDevice");
        if ("START".equals(r.s("cardType"))) {
            j.rawStartDate = r.s("recordTime");
        } else if ("END".equals(r.s("cardType"))) {
            if (j.rawStartDate.isEmpty()) return failure("invalidStatus");
            j.rawEndDate = r.s("recordTime");
        } else {
            return failure("invalidCardType");
        }
        return success("success");
    }
}
