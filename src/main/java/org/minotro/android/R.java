package org.minotro.android;

public final class R {
    private R() {}
    
    public static final class drawable {
        private drawable() {}
        
        public static int ic_rpcs3_foreground = 2130968592;
        public static int ic_launcher_full = 2130968591;
       
        // Controller button drawables
        public static int circle = 2130968577;
        public static int cross = 2130968578;
        public static int square = 2130968618;
        public static int triangle = 2130968620;
        public static int l1 = 2130968593;
        public static int l2 = 2130968594;
        public static int l3 = 2130968595;
        public static int r1 = 2130968612;
        public static int r2 = 2130968613;
        public static int r3 = 2130968614;
        public static int start = 2130968619;
        public static int select = 2130968617;
        public static int ps = 2130968611;
        public static int dpad_top = 2130968582;
        public static int dpad_bottom = 2130968579;
        public static int dpad_left = 2130968580;
        public static int dpad_right = 2130968581;
       
        // Joystick drawables
        public static int left_stick = 2130968596;
        public static int right_stick = 2130968615;
        public static int left_stick_background = 2130968597;
        public static int right_stick_background = 2130968616;

        public static int ic_eye = 2130968589;
        public static int ic_eye_off = 2130968590;
    }
    
    public static final class color {
        private color() {}
        
        // Common colors
        public static int app_window_background = 2130837506;
        public static int splash_background = 2130837512;
        public static int ic_launcher_background = 2130837509;
    }
    
    public static final class mipmap {
        private mipmap() {}
        
        // App icon resources
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_round = 2131230721;
    }
    
    public static final class style {
        private style() {}
        
        public static int Theme_ShadPS4Android = 2131361802;
    }
    
    public static final class xml {
        private xml() {}
        
        public static int file_paths = 2131492864;
    }
}
