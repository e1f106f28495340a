package com.cm.pushsdk;

public final class R {

    private R() {
    }

    /**
     * drawable资源
     */
    public static final class drawable {
        public static final int ic_launcher = 0x7f0700c9;

        private drawable() {
        }
    }

    /**
     * string资源
     */
    public static final class string {
        public static final int app_name = 0x7f0d005d;

        private string() {
        }
    }

}
