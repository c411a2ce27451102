package com.valderel.androidcharts;

public final class R {
	   public static final class drawable {
	        public static final int ic_launcher = 0x7f020045;
	        public static final int popup_blue = 0x7f020051;
	        public static final int popup_green = 0x7f020052;
	        public static final int popup_red = 0x7f020053;
	    }
	   
	public static final class mipmap {
        public static final int ic_launcher=0x7f03000b;
    }
	
	public static final class string {
        public static final int app_name=0x7f070017;
    }
}
