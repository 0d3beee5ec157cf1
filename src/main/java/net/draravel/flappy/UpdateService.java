package net.draravel.flappy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by FlappySpider.onCreate; the app names no work for it yet.
 */
public class UpdateService extends Service {
	@Override public IBinder onBind(Intent intent) {
		return null;
	}
}
