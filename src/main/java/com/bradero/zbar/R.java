package com.bradero.zbar;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131820721;

        private string() {
        }
    }
}
