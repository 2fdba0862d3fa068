/*
 * Runnable that plays one loaded sound through the shared MyApp.soundPool, at a volume scaled to
 * the current music stream level.
 */
package sk.belrator.cartracker;

import android.content.Context;
import android.media.AudioManager;

final class PlaySoundTask implements Runnable {
	private final Playable sound;
	private final int loop;
	private final float rate;
	
	PlaySoundTask(Playable sound, int loop) {
		this.sound = sound;
		this.loop = loop;
		// Playback rate is always normal speed, because no constructor sets another.
		this.rate = 1.0f;
	}

	@Override
	public final void run() {
		AudioManager audioManager = (AudioManager) MyApp
		        .appContext
		        .getSystemService(Context.AUDIO_SERVICE);
		    float actualVolume =audioManager
		            .getStreamVolume(AudioManager.STREAM_MUSIC);
		    float maxVolume = audioManager
		            .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		    // Fraction of the music stream's maximum; for example, level 6 of 15 gives 0.4 for
		    // both channels.
		    float volume = actualVolume / maxVolume;
		MyApp.soundPool.play(sound.getStreamId(),
		        volume,  /* left volume */
		        volume,  /* right volume */
		        1,   /* priority */
		        this.loop, /* loop mode= 0 = play once, -1 = loop forever, or loop # */
		        this.rate /* playback rate (1.0 = normal playback, range 0.5 to 2.0) */
		);
	}	
}
