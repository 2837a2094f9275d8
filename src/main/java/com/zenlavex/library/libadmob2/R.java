package com.zenlavex.library.libadmob2;

public final class R {
	private R() {}

	public static final class drawable {
		public static int btn_close = 2131165276;
		private drawable() {}
	}

	public static final class id {
		public static int btnCloseAds = 2131230819;
		public static int layout_root = 2131230906;
		private id() {}
	}

	public static final class layout {
		public static int custom_dialog_ads = 2131427360;
		private layout() {}
	}
}
