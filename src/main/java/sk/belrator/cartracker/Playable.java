/*
 * Anything with a SoundPool id that SoundPlayer can play.
 */
package sk.belrator.cartracker;

public interface Playable {
	public int getStreamId();
}
