package com.cyvoria.cgg.data;

/**
 * Reply of employeeRequestChallenge: the text to sign for a fingerprint login.
 */
public class Challenge {

    private String challenge;

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }
}
