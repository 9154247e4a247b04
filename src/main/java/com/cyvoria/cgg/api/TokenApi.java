package com.cyvoria.cgg.api;

import com.cyvoria.cgg.http.HttpUtil;

public class TokenApi {

    private TokenApi() {
    }

    /**
     * Ends the server session of the given token (employeeLogout); true when the server confirms.
     */
    public static boolean removeToken(String authToken) {
        return HttpUtil.logout(authToken);
    }
}
