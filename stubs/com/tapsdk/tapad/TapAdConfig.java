// Stand-in for the TapTap ad SDK's TapAdConfig: the media's identity and what the SDK may use.
package com.tapsdk.tapad;

public class TapAdConfig {
	long mediaId;
	String mediaName, mediaKey;
	boolean debug, shake;
	TapAdCustomController controller;

	public static class Builder {
		private final TapAdConfig config = new TapAdConfig();

		public Builder withMediaId(long mediaId) {
			config.mediaId = mediaId;
			return this;
		}

		public Builder withMediaName(String mediaName) {
			config.mediaName = mediaName;
			return this;
		}

		public Builder withMediaKey(String mediaKey) {
			config.mediaKey = mediaKey;
			return this;
		}

		public Builder enableDebug(boolean debug) {
			config.debug = debug;
			return this;
		}

		public Builder shakeEnabled(boolean shake) {
			config.shake = shake;
			return this;
		}

		public Builder withCustomController(TapAdCustomController controller) {
			config.controller = controller;
			return this;
		}

		public TapAdConfig build() {
			return config;
		}
	}
}
