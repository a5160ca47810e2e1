package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

/**
 * Stand-in for Huawei HMS's game sign-in (HMS is not on Maven Central). A test or the example
 * signs a player in with {@link #signIn}; the players client answers with that player, and with
 * none signed in its task fails with an ApiException.
 */
public class Games {
	/** The status code of a call made while no player is signed in. */
	public static final int NOT_SIGNED_IN = 7400;

	private static PlayerExtraInfo signedInPlayer;

	public static void signIn(PlayerExtraInfo player) {
		signedInPlayer = player;
	}

	public static PlayersClient getPlayersClient(Activity activity) {
		return new PlayersClient();
	}

	public static class PlayersClient {
		public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
			if (signedInPlayer == null) {
				return new Task<PlayerExtraInfo>(null, new ApiException(NOT_SIGNED_IN));
			}
			return new Task<PlayerExtraInfo>(signedInPlayer, null);
		}
	}
}
