/*
 * Gives each install a UUID that stays the same from run to run. The first construction makes it,
 * and every later construction reads it back from a private preferences file.
 */
package net.draravel.flappy;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * This install's UUID: made once, from ANDROID_ID where there is one, and kept in the preferences.
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		// Computed only when nothing is stored yet, so a later change of ANDROID_ID leaves the
		// stored UUID as it is.
		if(id == null) {
			final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// nameUUIDFromBytes hashes the bytes, so the same ANDROID_ID always gives the same
			// UUID, even after the preferences are cleared.
			id = (androidId != null ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))
					: UUID.randomUUID()).toString();
			// commit writes synchronously, so a second factory built right after reads back the
			// same id.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
