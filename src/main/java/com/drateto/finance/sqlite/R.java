package com.drateto.finance.sqlite;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher = 2131231839;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689533;
        public static final int hello = 2131689797;
        public static final int so_name = 2131689969;
        public static final int so_ver = 2131689973;

        private string() {
        }
    }

    public static final class layout {
        public static final int main = 2131493525;

        private layout() {
        }
    }

    public static final class bool {
        public static final int encrypt = 2131034137;

        private bool() {
        }
    }
}
