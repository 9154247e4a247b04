/*
 * Serves the leave routes straight from the in-memory Store: each handler first resolves the
 * caller's own employment from employmentId and companyId, then reads or changes Leave records in
 * Store.leaves, which keep their days as "yyyy-MM-dd" strings. Applying expands the dateDetail
 * ranges into one sorted set of days and refuses the whole request if any day is frozen, already
 * under leave, a public holiday or a rest day. Managers with canApproveLeave list and act on the
 * leaves of their own company, but cannot approve, reject or cancel their own.
 */
package backend;

import static backend.BackendServer.Y;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.result;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.BackendServer.Route;
import backend.Store.Account;
import backend.Store.Company;
import backend.Store.Employment;
import backend.Store.Leave;
import backend.Store.LeaveType;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Leave: types, applying (with the dates not allowed), own enquiry, detail and cancel, and the
 * manager's enquiry and approve/reject/cancel. Dates go out as "yyyy-MM-dd'T'HH:mm:ss".
 */
final class LeaveApi {
    private static final int MAX_RANGE_DAYS = 366;
    private final Store st;

    LeaveApi(BackendServer srv) {
        this.st = srv.store;
    }

    void register(Map<String, Route> r) {
        r.put("employeeGetLeaveTypes", new Route(Y, this::types));
        r.put("employeeApplyLeave", new Route(Y, this::apply));
        r.put("employeeGetLeaves", new Route(Y, this::ownLeaves));
        r.put("employeeGetLeaveDetail", new Route(Y, this::detail));
        r.put("employeeCancelLeave", new Route(Y, this::cancel));
        r.put("employeeGetWhosLeave", new Route(Y, this::whosLeave));
        r.put("employeeApproveLeave", new Route(Y, this::approve));
    }

    /** The caller's employment named by employmentId in companyId, or null. */
    private Employment mine(Req r) {
        Employment e = st.employment(r.l("employmentId"));
        return e != null && e.employeeId == r.user.id && e.companyId == r.l("companyId") ? e : null;
    }

    /** "approve" and "approved" both give "approved"; likewise reject and cancel. */
    private static String normalise(String status) {
        switch (status) {
            case "approve":
                return "approved";
            case "reject":
                return "rejected";
            case "cancel":
                return "cancelled";
            default:
                return status;
        }
    }

    private static boolean statusMatches(String filter, Leave l) {
        return filter.isEmpty() || "all".equalsIgnoreCase(filter) || normalise(filter).equals(l.status);
    }

    private static boolean overlaps(Leave l, LocalDate from, LocalDate to) {
        for (String d : l.dates) {
            LocalDate day = LocalDate.parse(d);
            if (!day.isBefore(from) && !day.isAfter(to)) return true;
        }
        return false;
    }

    private Reply invalidRange(Req r) {
        return result("fail", "invalidDateRange", obj("startDate", r.s("startDate"), "endDate", r.s("endDate"),
                "maxDays", MAX_RANGE_DAYS));
    }

    private static boolean badRange(LocalDate from, LocalDate to) {
        return from == null || to == null || to.isBefore(from) || from.plusDays(MAX_RANGE_DAYS).isBefore(to);
    }

    private JsonObject leaveJson(Leave l) {
        Employment e = st.employment(l.employmentId);
        LeaveType t = st.leaveType(st.company(e.companyId), l.leaveId);
        List<String> dateStrings = new ArrayList<>();
        for (String d : l.dates) dateStrings.add(d + "T00:00:00");
        return obj("leaveAppId", l.id, "leaveId", l.leaveId, "leaveCode", t == null ? "" : t.code,
                "leaveName", t == null ? "" : t.name, "startDate", dateStrings.get(0),
                "endDate", dateStrings.get(dateStrings.size() - 1), "numberOfDay", l.dates.size(),
                "reason", l.reason, "status", l.status, "applyDate", l.applyDate, "dateStrings", dateStrings,
                "comment", l.comment);
    }

    private Reply types(Req r) {
        Employment e = mine(r);
        if (e == null) return result("fail", "noSuchEmployment", null);
        JsonArray list = new JsonArray();
        for (LeaveType t : st.company(e.companyId).leaveTypes) list.add(obj("id", t.id, "code", t.code, "name", t.name));
        return ok(list);
    }

    private Reply apply(Req r) {
        Employment e = mine(r);
        if (e == null) return result("fail", "noSuchEmployment", null);
        Company c = st.company(e.companyId);
        if (st.leaveType(c, r.l("leaveId")) == null) return result("fail", "invalidLeaveType", null);
        TreeSet<LocalDate> days = new TreeSet<>();
        for (JsonElement item : r.arr("dateDetail")) {
            JsonObject detail = item.isJsonObject() ? item.getAsJsonObject() : new JsonObject();
            LocalDate from = Store.day(detail.has("startDate") ? detail.get("startDate").getAsString() : null);
            LocalDate to = Store.day(detail.has("endDate") ? detail.get("endDate").getAsString() : null);
            LocalDate last = to == null ? from : to;
            if (from == null || badRange(from, last)) return result("fail", "invalidDateDetail", null);
            for (LocalDate d = from; !d.isAfter(last); d = d.plusDays(1)) days.add(d);
        }
        if (days.isEmpty()) return result("fail", "invalidDateDetail", null);
        LocalDate start = Store.day(r.s("startDate"));
        LocalDate end = Store.day(r.s("endDate"));
        if (start != null && end != null && (days.first().isBefore(start) || days.last().isAfter(end))) {
            return result("fail", "outOfAllowedDateRange", null);
        }
        JsonArray notAllowed = new JsonArray();
        for (LocalDate d : days) {
            String reason = st.isFrozen(c, d) ? "frozen"
                    : st.leaveOn(e.id, d, "in_progress") != null ? "leaveApplied"
                    : st.leaveOn(e.id, d, "approved") != null ? "leaveExists"
                    : st.isHoliday(c, d) ? "publicHoliday"
                    : st.isRestDay(c, d) ? "restDay" : null;
            if (reason != null) notAllowed.add(obj("date", d.toString(), "reason", reason));
        }
        if (notAllowed.size() > 0) return result("fail", "tsDateNotAllowed", notAllowed);
        Leave l = new Leave();
        l.id = st.newId();
        l.employmentId = e.id;
        l.leaveId = r.l("leaveId");
        l.reason = r.s("reason");
        l.applyDate = LocalDateTime.now(Store.HK).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        for (LocalDate d : days) l.dates.add(d.toString());
        st.leaves.add(l);
        return result("success", "success", new JsonArray());
    }

    private Reply ownLeaves(Req r) {
        Employment e = mine(r);
        if (e == null) return result("fail", "noSuchEmployment", null);
        LocalDate from = Store.day(r.s("startDate"));
        LocalDate to = Store.day(r.s("endDate"));
        if (badRange(from, to)) return invalidRange(r);
        JsonArray list = new JsonArray();
        for (Leave l : st.leaves) {
            if (l.employmentId != e.id || !overlaps(l, from, to) || !statusMatches(r.s("status"), l)) continue;
            if (r.l("leaveId") != 0 && r.l("leaveId") != l.leaveId) continue;
            list.add(leaveJson(l));
        }
        return ok(list);
    }

    private Reply detail(Req r) {
        Employment e = mine(r);
        if (e == null) return result("fail", "noSuchEmployment", null);
        Leave l = st.leave(r.l("leaveAppId"));
        if (l == null || l.employmentId != e.id) return result("fail", "leaveNotFound", null);
        JsonObject o = leaveJson(l);
        // The approver's fields go out flat, as the app's LeaveDetail reads them; the stand-in keeps no roster
        // approval, so the rosterManager* fields are left out.
        Employment m = st.employment(l.managerEmploymentId);
        Account a = m == null ? null : st.account(m.employeeId);
        o.addProperty("leaveManagerName", a == null ? "" : a.name);
        o.addProperty("leaveManagerDepartment", m == null ? "" : m.department);
        o.addProperty("leaveManagerPosition", m == null ? "" : m.position);
        o.addProperty("leaveManagerEncodedIcon", a == null ? "" : a.encodedIcon);
        o.addProperty("leaveManagerAction", l.managerAction);
        o.addProperty("leaveManagerComment", l.managerComment);
        return ok(o);
    }

    private Reply cancel(Req r) {
        Employment e = mine(r);
        if (e == null) return result("fail", "noSuchEmployment", null);
        Leave l = st.leave(r.l("leaveAppId"));
        if (l == null || l.employmentId != e.id) return result("fail", "leaveNotFound", null);
        if ("cancelled".equals(l.status)) return result("fail", "alreadyCancelled", null);
        if ("rejected".equals(l.status)) return result("fail", "alreadyRejected", null);
        l.status = "cancelled";
        l.comment = r.s("comment");
        return result("success", "success", null);
    }

    private Reply whosLeave(Req r) {
        Employment me = mine(r);
        if (me == null) return result("fail", "noSuchEmployment", null);
        if (!me.canApproveLeave) return result("fail", "noAccessRight", null);
        LocalDate from = Store.day(r.s("startDate"));
        LocalDate to = Store.day(r.s("endDate"));
        // One application named by leaveAppId is looked up over any range (the app asks 1900 to 9999).
        if (r.has("leaveAppId") ? from == null || to == null : badRange(from, to)) return invalidRange(r);
        String name = r.s("name").trim().toLowerCase(Locale.ROOT);
        String department = r.s("department").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (Leave l : st.leaves) {
            Employment e = st.employment(l.employmentId);
            if (e == null || e.companyId != me.companyId || !overlaps(l, from, to) || !statusMatches(r.s("status"), l)) continue;
            if (r.l("leaveId") != 0 && r.l("leaveId") != l.leaveId) continue;
            if (r.has("leaveAppId") && r.l("leaveAppId") != l.id) continue;
            Account a = st.account(e.employeeId);
            if (!a.name.toLowerCase(Locale.ROOT).contains(name)
                    || !e.department.toLowerCase(Locale.ROOT).contains(department)) continue;
            boolean other = e.id != me.id;
            boolean open = "in_progress".equals(l.status);
            JsonObject o = leaveJson(l);
            o.addProperty("employeeCode", e.code);
            o.addProperty("employeeName", a.name);
            o.addProperty("employeeDepartment", e.department);
            o.addProperty("employeePosition", e.position);
            o.addProperty("employeeEncodedIcon", a.encodedIcon);
            o.addProperty("canApproveLeave", other && open);
            o.addProperty("canRejectLeave", other && open);
            o.addProperty("canCancelLeave", other && (open || "approved".equals(l.status)));
            list.add(o);
        }
        return ok(list);
    }

    private Reply approve(Req r) {
        Employment me = mine(r);
        if (me == null) return result("fail", "noSuchEmployment", null);
        if (!me.canApproveLeave) return result("fail", "noAccessRight", null);
        Leave l = st.leave(r.l("leaveAppId"));
        Employment owner = l == null ? null : st.employment(l.employmentId);
        if (owner == null || owner.companyId != me.companyId) return result("fail", "leaveNotFound", null);
        if (owner.id == me.id) return result("fail", "cannotCancelOwnLeave", null);
        if ("cancelled".equals(l.status)) return result("fail", "alreadyCancelled", null);
        if ("rejected".equals(l.status)) return result("fail", "alreadyRejected", null);
        String next = normalise(r.s("status"));
        boolean allowed = "cancelled".equals(next) || ("approved".equals(next) || "rejected".equals(next))
                && "in_progress".equals(l.status);
        if (!allowed) return result("fail", "invalidStatus", null);
        l.status = next;
        l.managerAction = r.s("status");
        l.managerComment = r.s("comment");
        l.managerEmploymentId = me.id;
        return result("success", "success", null);
    }
}
