/*
 * Queues playback of loaded sounds on a handler bound to the thread that first loads this class,
 * skipping any sound whose id is -1.
 */
package sk.belrator.cartracker;

import android.os.Handler;

public final class SoundPlayer {

	private static Handler handler = new Handler();
		
	public static void play(Playable sound) {
		play(sound, 0);
	}
	public static void play(Playable sound, int loop) {
		if (sound.getStreamId() != -1) {
			handler.postDelayed(new PlaySoundTask(sound, loop), 0);
		}
	}
}
