package backend;

import java.util.ArrayList;
import java.util.List;

/** What tests read from and set in the backend stand-in's data beyond the app's calls. */
public final class StoreAccess {

    private StoreAccess() {
    }

    public static void setFrozenDays(BackendServer server, long companyId, int days) {
        server.store.company(companyId).frozenDays = days;
    }

    public static void setCwsRequired(BackendServer server, long companyId, boolean required) {
        server.store.company(companyId).frSetting.addProperty("cwsRequired", required);
    }

    /** Each punch the stand-in holds, as "cardType|recordTime|workspotId|ssid|address", oldest first. */
    public static List<String> punches(BackendServer server) {
        List<String> list = new ArrayList<>();
        for (Store.Punch p : new ArrayList<>(server.store.punches)) {
            list.add(String.join("|", p.cardType, p.recordTime, String.valueOf(p.workspotId), p.ssid, p.address));
        }
        return list;
    }
}
