/*
 * Applies the block mode carried in the broadcast's "block_mode" extra, which defaults to 0 when
 * missing, then has Scenes update its scene state.
 */
package com.zalvazo.firewall.sceneMode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvazo.firewall.firewall.BlockCall;

public class SceneReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		int blockMode = intent.getIntExtra(Scenes.BLOCK, 0);
		BlockCall.setBlockMode(context, blockMode);
		Scenes.updateScenes(context);
	}

}
