package com.alvavo.util.homeads;

/************************************************************
 * FILE:     R.java
 *
 * PACKAGE:  com.alvavo.util.homeads
 ************************************************************/
public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int homeadbg=0x7f06008c;
        public static final int homeadbutton=0x7f06008d;
        public static final int ic_launcher=0x7f06008e;
        public static final int testad=0x7f0600b5;
        public static final int testadland2=0x7f0600b6;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btnNegative=0x7f070040;
        public static final int btnPositive=0x7f070041;
        public static final int homead=0x7f070071;
        public static final int tvHomeAds=0x7f0700e6;

        private id() {
        }
    }

    public static final class layout {
        public static final int homead=0x7f090024;

        private layout() {
        }
    }

    public static final class string {
        public static final int btnNegative=0x7f0a0021;
        public static final int btnPositive=0x7f0a0022;

        private string() {
        }
    }

    public static final class style {
        public static final int AdsDialog=0x7f0b0000;
        public static final int AppBaseTheme=0x7f0b000b;
        public static final int AppTheme=0x7f0b000c;

        private style() {
        }
    }
}
