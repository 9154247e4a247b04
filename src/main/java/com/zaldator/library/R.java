package com.zaldator.library;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131886262;

        private string() {
        }
    }
}
