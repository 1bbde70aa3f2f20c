package com.drateto.finance.logger;

public final class R {
	private R() {
	}
	public static final class bool{
		private bool() {}

		public static final int IsMTKWidget = 0x7f050009;
		public static final int encrypt = 0x7f050019;
	}

	public static final class drawable {
		private drawable() {
		}

		public static final int ic_launcher = 0x7f08045f;
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 0x7f0f003d;
		public static final int app_pid = 0x7f0f003e;
		public static final int app_sn = 0x7f0f003f;
		public static final int hello = 0x7f0f0145;
		public static final int so_name = 0x7f0f01f1;
		public static final int so_ver = 0x7f0f01f5;
	}

	public static final class layout {
		private layout() {
		}

		public static final int main = 0x7f0c0295;
	}
}
