package backend;

import static backend.BackendServer.N;
import static backend.BackendServer.OPTIONAL;
import static backend.BackendServer.Y;
import static backend.BackendServer.failure;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.success;

import backend.BackendServer.Reply;
import backend.BackendServer.Req;
import backend.BackendServer.Route;
import backend.Store.Account;
import backend.Store.Device;
import backend.Store.Face;
import backend.Store.Pending;
import backend.Store.ResetRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;

/**
 * Accounts: register, log in (password or fingerprint), user info, faces, profile, mobile number,
 * password reset, unregister; plus server time, country, app version and notification info.
 *
 * Fingerprint login: enrolment stores the PEM public key (X.509 SubjectPublicKeyInfo, base64);
 * the app signs (challenge + nonce).getBytes(UTF-8) with SHA256withRSA and sends the signature
 * in java.util.Base64 (default alphabet); the server verifies it with the stored key.
 */
final class AccountApi {
    private final BackendServer srv;
    private final Store st;

    AccountApi(BackendServer srv) {
        this.srv = srv;
        this.st = srv.store;
    }

    void register(Map<String, Route> r) {
        r.put("employeeLogin2", new Route(N, this::login));
        r.put("employeeRegister2", new Route(N, this::createAccount));
        r.put("employeeLogout", new Route(Y, this::logout));
        r.put("employee/requestResetPassword", new Route(N, this::requestReset));
        r.put("employee/verifyResetPassword", new Route(N, this::verifyReset));
        r.put("employee/resetPassword", new Route(N, this::resetPassword));
        r.put("employeeGetUserInfo", new Route(Y, this::userInfo));
        r.put("employeeVerifyMobileNo", new Route(OPTIONAL, this::verifyMobileNo));
        r.put("employeeCheckMobileNo", new Route(OPTIONAL, this::checkMobileNo));
        r.put("employeeChangeMobileNo", new Route(Y, this::changeMobileNo));
        r.put("employeeGetActiveFace", new Route(Y, this::activeFace));
        r.put("employeeUploadFace3", new Route(Y, this::uploadFace));
        r.put("employeeUpdateProfile", new Route(Y, this::updateProfile));
        r.put("employee/unregister", new Route(Y, this::unregister));
        r.put("employee/enrollBiometric", new Route(Y, this::enrol));
        r.put("employee/verifyBiometricEnrollment", new Route(Y, this::verifyEnrolment));
        r.put("employee/unenrollBiometric", new Route(Y, this::unenrol));
        r.put("employeeRequestChallenge", new Route(N, this::challenge));
        r.put("employeeBiometricLogin", new Route(N, this::biometricLogin));
        r.put("employeeGetTime", new Route(N, req -> ok(obj("now",
                LocalDateTime.now(Store.HK).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))))));
        r.put("testGetCountryFromIP", new Route(N, this::country));
        r.put("checkAppVersion", new Route(N, this::appVersion));
        r.put("employeeSetNotificationInfo", new Route(Y, this::notificationInfo));
        r.put("employee/uploadTroubleshotInfo", new Route(Y, this::troubleshot));
        r.put("getAndroidOpenCVLibPath", new Route(OPTIONAL, req -> ok(obj("fileName",
                "opencv/android-" + req.l("apiLevel") + "/" + req.s("cpuType") + "/libopencv_java4.so"))));
    }

    private String key(String countryCode, String mobileNo) {
        return "+" + Store.cc(countryCode) + " " + mobileNo.trim();
    }

    private boolean codeMatches(Pending p, String code) {
        return p != null && p.code.equals(code.trim()) && System.currentTimeMillis() - p.time < BackendServer.CODE_LIFETIME_MS;
    }

    private String issueToken(Account a) {
        String token = srv.newToken();
        st.tokens.put(token, a.id);
        return token;
    }

    private void revokeTokens(long accountId) {
        st.tokens.values().removeIf(id -> id == accountId);
    }

    private Reply login(Req r) {
        if (!BackendServer.APP_IDS.contains(r.s("appId"))) return failure("Wrong appId");
        Account a = st.accountByMobile(r.s("mobileCountryNo"), r.s("mobileNo"));
        if (a == null || !a.password.equalsIgnoreCase(r.s("password"))) return failure("Wrong mobile number or password");
        return success("success", "macAuthToken", issueToken(a));
    }

    private Reply createAccount(Req r) {
        if (!BackendServer.APP_IDS.contains(r.s("appId"))) return failure("Wrong appId");
        String k = key(r.s("mobileCountryNo"), r.s("mobileNo"));
        if (!codeMatches(st.codes.get(k), r.s("verificationCode"))) return failure("Wrong sms verification");
        if (st.accountByMobile(r.s("mobileCountryNo"), r.s("mobileNo")) != null) return failure("Duplicate mobileNo");
        if (st.accountByEmail(r.s("email")) != null) return failure("duplicateEmail");
        Account a = new Account();
        a.id = st.newId();
        a.name = r.s("name");
        a.email = r.s("email").trim();
        a.mobileCountryNo = Store.cc(r.s("mobileCountryNo"));
        a.mobileNo = r.s("mobileNo").trim();
        a.password = r.s("password").toLowerCase();
        a.euCitizen = r.b("isEUCitizen");
        a.regDate = LocalDateTime.now(Store.HK).format(Store.REG_DATE);
        st.accounts.add(a);
        st.codes.remove(k);
        return success("success");
    }

    private Reply logout(Req r) {
        st.tokens.remove(r.token);
        st.tokens.remove(r.s("authToken").replaceFirst("(?i)^Bearer\\s+", ""));
        return ok(obj("success", true));
    }

    private Reply requestReset(Req r) {
        if (!BackendServer.APP_IDS.contains(r.s("appId"))) return failure("wrongAppId");
        Account a = st.accountByMobile(r.s("mobileCountryNo"), r.s("mobileNo"));
        if (a == null) return failure("mobileNotFound");
        String code;
        if ("sms".equals(r.s("type"))) {
            code = srv.sendCode("sms", key(a.mobileCountryNo, a.mobileNo));
        } else if ("email".equals(r.s("type"))) {
            if (a.email.isEmpty()) return failure("cannotSendEmail");
            code = srv.sendCode("email", a.email);
        } else {
            return failure("invalidResetType");
        }
        ResetRequest q = new ResetRequest();
        q.id = st.newId();
        q.accountId = a.id;
        q.code = code;
        q.time = System.currentTimeMillis();
        st.resets.put(q.id, q);
        return success("success", "data", obj("id", q.id));
    }

    private Reply verifyReset(Req r) {
        if (!BackendServer.APP_IDS.contains(r.s("appId"))) return failure("wrongAppId");
        ResetRequest q = st.resets.get(r.l("id"));
        if (q == null) return failure("idNotFound");
        if (System.currentTimeMillis() - q.time >= BackendServer.CODE_LIFETIME_MS) return failure("smsCodeExpired");
        if (!q.code.equals(r.s("smsCode").trim())) return failure("smsCodeNotMatch");
        q.verified = true;
        return success("success");
    }

    private Reply resetPassword(Req r) {
        if (!BackendServer.APP_IDS.contains(r.s("appId"))) return failure("wrongAppId");
        ResetRequest q = st.resets.get(r.l("id"));
        Account a = q == null ? null : st.account(q.accountId);
        if (a == null) return failure("idNotFound");
        if (!q.verified) return failure("smsCodeNotMatch");
        if (!r.has("password")) return failure("invalidPassword");
        a.password = r.s("password").toLowerCase();
        st.resets.remove(q.id);
        revokeTokens(a.id);
        return success("success");
    }

    private Reply userInfo(Req r) {
        Account a = r.user;
        JsonObject o = obj("id", a.id, "userId", a.id, "name", a.name, "email", a.email, "mobileNo", a.mobileNo,
                "mobileCountryNo", a.mobileCountryNo, "encodedIcon", a.encodedIcon, "storePhoto", a.storePhoto,
                "regDate", a.regDate, "token", r.token, "friendlyName", a.friendlyName);
        long latest = 0;
        for (int i = 1; i <= 5; i++) {
            Face f = a.faces.get(i);
            o.addProperty("frPhotoId" + i, f == null ? 0 : f.id);
            if (f != null && f.id > latest) latest = f.id;
        }
        o.addProperty("frPhotoId", latest);
        return ok(o);
    }

    private Reply verifyMobileNo(Req r) {
        if (!BackendServer.APP_IDS.contains(r.s("appId"))) return failure("Wrong appId");
        if (!r.has("mobileNo")) return failure("Invalid mobileNo");
        String k = key(r.s("mobileCountryNo"), r.s("mobileNo"));
        st.codes.put(k, new Pending(srv.sendCode("sms", k), System.currentTimeMillis()));
        return success("smsSent");
    }

    private Reply checkMobileNo(Req r) {
        if (!BackendServer.APP_IDS.contains(r.s("appId"))) return failure("Wrong appId");
        long self = r.user != null ? r.user.id : r.l("id");
        Account me = st.account(self);
        if (me != null && Store.cc(me.mobileCountryNo).equals(Store.cc(r.s("mobileCountryNo")))
                && me.mobileNo.equals(r.s("mobileNo").trim())) {
            return failure("cannotReuseMobileNo");
        }
        Account owner = st.accountByMobile(r.s("mobileCountryNo"), r.s("mobileNo"));
        if (owner != null && owner.id != self) return failure("Duplicate mobileNo");
        Account emailOwner = st.accountByEmail(r.s("email"));
        if (emailOwner != null && emailOwner.id != self) return failure("duplicateEmail");
        return success("mobileVerificationOnly");
    }

    private Reply changeMobileNo(Req r) {
        if (r.l("employeeId") != r.user.id) return failure("Employee id not match");
        Account a = st.account(r.l("employeeId"));
        if (a == null) return failure("No such employee");
        String k = key(r.s("mobileCountryNo"), r.s("mobileNo"));
        Pending p = st.codes.get(k);
        if (p == null) return failure("Verification problem");
        if (!codeMatches(p, r.s("verificationCode"))) return failure("Wrong sms verification");
        Account owner = st.accountByMobile(r.s("mobileCountryNo"), r.s("mobileNo"));
        if (owner != null && owner.id != a.id) return failure("Duplicate mobileNo");
        a.mobileCountryNo = Store.cc(r.s("mobileCountryNo"));
        a.mobileNo = r.s("mobileNo").trim();
        st.codes.remove(k);
        return success("success");
    }

    private Reply activeFace(Req r) {
        int type = (int) r.l("photoType");
        if (type == 6) {
            JsonArray list = new JsonArray();
            for (Face f : r.user.faceprints) {
                list.add(obj("active", f.active, "encodedPhoto", f.encodedPhoto, "faceId", f.id, "fhDate", f.date));
            }
            return ok(list);
        }
        Face f = r.user.faces.get(type);
        return ok(f == null ? new JsonObject() : obj("encodedPhoto", f.encodedPhoto, "faceId", f.id));
    }

    private Reply uploadFace(Req r) {
        int type = (int) r.l("photoType");
        if (type < 1 || type > 6) return failure("invalidPhotoType");
        if (!r.has("encodedPhoto")) return failure("invalidPhoto");
        Face f = new Face();
        f.id = st.newId();
        f.date = System.currentTimeMillis();
        f.encodedPhoto = r.s("encodedPhoto");
        f.extension = r.s("extension");
        if (type == 6) {
            r.user.faceprints.add(f);
        } else {
            r.user.faces.put(type, f);
            r.user.storePhoto = r.b("storePhoto");
        }
        return success("success", "faceId", f.id);
    }

    private Reply updateProfile(Req r) {
        Account a = r.user;
        if (r.has("employeeId") && r.l("employeeId") != a.id) return failure("Employee id not match");
        Account emailOwner = st.accountByEmail(r.s("email"));
        if (emailOwner != null && emailOwner.id != a.id) return failure("duplicateEmail");
        if (r.has("password")) {
            if (!a.password.equalsIgnoreCase(r.s("oldPassword"))) return failure("Password not match");
            a.password = r.s("password").toLowerCase();
        }
        if (r.has("name")) a.name = r.s("name");
        a.email = r.s("email").trim();
        if (r.has("encodedIcon")) a.encodedIcon = r.s("encodedIcon");
        return success("success");
    }

    private Reply unregister(Req r) {
        Account a = r.user;
        if (!Store.cc(a.mobileCountryNo).equals(Store.cc(r.s("mobileCountryNo")))
                || !a.mobileNo.equals(r.s("mobileNo").trim())) {
            return failure("Employee id not match");
        }
        if (!a.password.equalsIgnoreCase(r.s("password"))) return failure("Password not match");
        st.accounts.remove(a);
        st.employments.removeIf(e -> e.employeeId == a.id);
        st.devices.values().removeIf(d -> d.accountId == a.id);
        revokeTokens(a.id);
        return success("success");
    }

    private Reply enrol(Req r) {
        if (!BackendServer.APP_IDS.contains(r.s("appId"))) return new Reply(403, BackendServer.fail("wrongAppId"));
        PublicKey key;
        try {
            String pem = r.s("publicKey").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem)));
        } catch (Exception e) {
            return new Reply(400, BackendServer.fail("invalidPublicKey"));
        }
        Device d = new Device();
        d.id = srv.newToken();
        d.accountId = r.user.id;
        d.key = key;
        d.brand = r.s("brand");
        d.device = r.s("device");
        d.code = srv.sendCode("sms", key(r.user.mobileCountryNo, r.user.mobileNo));
        d.codeTime = System.currentTimeMillis();
        st.devices.put(d.id, d);
        return ok(obj("deviceId", d.id));
    }

    private Reply verifyEnrolment(Req r) {
        Device d = st.devices.get(r.s("deviceId"));
        if (d == null || d.accountId != r.user.id) return failure("deviceNotFound");
        if (!codeMatches(new Pending(d.code, d.codeTime), r.s("token"))) return failure("smsCodeNotMatch");
        d.verified = true;
        return success("success");
    }

    private Reply unenrol(Req r) {
        Device d = st.devices.get(r.s("deviceId"));
        if (d == null || d.accountId != r.user.id) return new Reply(404, BackendServer.fail("deviceNotFound"));
        st.devices.remove(d.id);
        return success("success");
    }

    private Reply challenge(Req r) {
        Device d = st.devices.get(r.s("deviceId"));
        if (d == null || !d.verified) return new Reply(404, BackendServer.fail("deviceNotFound"));
        d.challenge = srv.randomHex(16);
        return ok(obj("challenge", d.challenge));
    }

    private Reply biometricLogin(Req r) {
        Device d = st.devices.get(r.s("deviceId"));
        Account a = d == null ? null : st.account(d.accountId);
        if (a == null || !d.verified || d.challenge == null) return new Reply(404, BackendServer.fail("deviceNotFound"));
        String challenge = d.challenge;
        d.challenge = null;
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(d.key);
            verifier.update((challenge + r.l("nonce")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.getMimeDecoder().decode(r.s("signature")))) {
                return new Reply(403, BackendServer.fail("invalidSignature"));
            }
        } catch (Exception e) {
            return new Reply(403, BackendServer.fail("invalidSignature"));
        }
        return ok(obj("token", issueToken(a)));
    }

    private Reply country(Req r) {
        InetAddress ip = r.remote;
        String country = "unknown";
        if (!ip.isLoopbackAddress() && !ip.isSiteLocalAddress() && !ip.isLinkLocalAddress() && !ip.isAnyLocalAddress()) {
            String text = ip.getHostAddress();
            for (Map.Entry<String, String> e : st.ipCountries.entrySet()) {
                if (text.startsWith(e.getKey())) country = e.getValue();
            }
        }
        return ok(obj("country", country));
    }

    private Reply appVersion(Req r) {
        JsonObject latest = st.appVersions.getAsJsonObject(r.s("app") + "/" + r.s("appOS"));
        String version = latest == null || !latest.has("version") ? "" : latest.get("version").getAsString();
        if (version.isEmpty()) return ok(obj("version", ""));
        JsonObject notes = latest.getAsJsonObject("description");
        String lang = r.has("langCode") ? r.s("langCode") : "E";
        String text = notes != null && notes.has(lang) ? notes.get(lang).getAsString() : "";
        return ok(obj("version", version, "description", text, "forceUpdate",
                latest.has("forceUpdate") && latest.get("forceUpdate").getAsBoolean()));
    }

    private Reply notificationInfo(Req r) {
        if (!r.has("notificationCode")) return failure("invalidNotificationCode");
        r.user.notificationType = r.s("notificationType");
        r.user.notificationCode = r.s("notificationCode");
        return success("success");
    }

    private Reply troubleshot(Req r) {
        System.out.println("[troubleshot] employee " + r.user.id + " employment " + r.s("employmentId") + " "
                + r.s("timeZone") + " " + r.s("deviceTime") + " " + r.s("deviceInfo"));
        return success("success");
    }
}
