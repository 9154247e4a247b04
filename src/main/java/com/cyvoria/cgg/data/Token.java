package com.cyvoria.cgg.data;

/**
 * Reply of employeeBiometricLogin: the session token, sent afterwards as "Bearer " + token.
 */
public class Token {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
