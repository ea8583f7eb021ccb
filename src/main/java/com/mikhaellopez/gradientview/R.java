package com.mikhaellopez.gradientview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int gv_alpha_end = 2130968975;
        public static final int gv_alpha_start = 2130968976;
        public static final int gv_direction = 2130968977;
        public static final int gv_end = 2130968978;
        public static final int gv_start = 2130968979;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] GradientView = {R.attr.gv_alpha_end, R.attr.gv_alpha_start, R.attr.gv_direction, R.attr.gv_end, R.attr.gv_start};
        public static final int GradientView_gv_alpha_end = 0;
        public static final int GradientView_gv_alpha_start = 1;
        public static final int GradientView_gv_direction = 2;
        public static final int GradientView_gv_end = 3;
        public static final int GradientView_gv_start = 4;

        private styleable() {
        }
    }
}
