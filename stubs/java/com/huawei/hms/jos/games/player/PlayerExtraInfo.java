package com.huawei.hms.jos.games.player;

/** Stand-in for Huawei HMS (not on Maven Central): what the players client says of a player. */
public class PlayerExtraInfo {
	private final boolean isRealName;
	private final boolean isAdult;
	private final String playerId;
	private final int playerDuration;

	public PlayerExtraInfo(boolean isRealName, boolean isAdult, String playerId, int playerDuration) {
		this.isRealName = isRealName;
		this.isAdult = isAdult;
		this.playerId = playerId;
		this.playerDuration = playerDuration;
	}

	public boolean getIsRealName() {
		return isRealName;
	}

	public boolean getIsAdult() {
		return isAdult;
	}

	public String getPlayerId() {
		return playerId;
	}

	public int getPlayerDuration() {
		return playerDuration;
	}
}
