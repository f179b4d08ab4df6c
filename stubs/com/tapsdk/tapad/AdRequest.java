// Stand-in for the TapTap ad SDK's AdRequest: the ad space and the reward that the viewer is promised.
package com.tapsdk.tapad;

public class AdRequest {
	long spaceId;
	String rewardName, extra1;
	int rewardAmount;

	public static class Builder {
		private final AdRequest request = new AdRequest();

		public Builder withSpaceId(long spaceId) {
			request.spaceId = spaceId;
			return this;
		}

		public Builder withRewardName(String rewardName) {
			request.rewardName = rewardName;
			return this;
		}

		public Builder withRewardAmount(int rewardAmount) {
			request.rewardAmount = rewardAmount;
			return this;
		}

		public Builder withExtra1(String extra1) {
			request.extra1 = extra1;
			return this;
		}

		public AdRequest build() {
			return request;
		}
	}
}
