package com.drateto.jni;

/**
 * 用來對應文字資源
 */
public final class R {
    private R(){}
    public static final class string{
        public static final int so_name;
        private string() {
        }
        public static final int so_ver;
        public static final int app_name = 2131689533;
        static{
            so_name = 2131689969;
            so_ver = 2131689973;
        }
    }
}
