/*
 * Holds integer code constants in two nested holder classes, BookType and PaperType, so other code
 * can refer to them by name. Values are distinct within each group, but they are plain ints:
 * nothing ties a value to its group, and any int compiles wherever one of these codes is expected.
 */
package com.mellebex.xiaomi.util;

public class BaseConfig {
	public static class BookType{

		public static final int mini = 1000;
		public static final int view = 1001;
		public static final int Ka_Pian = 1003; // 卡片本
		public static final int wide = 1004;
		public static final int mpad = 1005;

		public static final int b3200 = 3200;
		public static final int b3201 = 3201;
		public static final int b3202 = 3202;
		public static final int b3204 = 3204;
		public static final int b3205 = 3205;
		public static final int b3100 = 3100;
		public static final int b3101 = 3101;
		public static final int b3102 = 3102;
		public static final int b3600 = 3600;
		public static final int b3601 = 3601;
		public static final int b3602 = 3602;

		public static final int sponge = 1009;
		public static final int b1100 = 1100;


	}


	public static class PaperType{
		public static final int GL = 3;
		public static final int QJ = 4;
		public static final int KD = 11;
		public static final int KDH = 13;
		public static final int FSZ = 21;
	}



}
