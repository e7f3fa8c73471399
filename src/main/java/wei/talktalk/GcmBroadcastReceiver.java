/*
 * Points an incoming broadcast intent at GcmIntentService and starts it while holding a wake lock,
 * so the device stays awake until that service's work is done.
 */
package wei.talktalk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

// 收到 GCM 推播後交給 GcmIntentService 處理, 處理完由它呼叫 completeWakefulIntent
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
	}
}
