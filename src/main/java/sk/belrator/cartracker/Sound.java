/*
 * Built-in sounds, each tied to a raw resource. MyApp.onCreate fills streamId and logTag, which
 * stay -1 and null until then.
 */
package sk.belrator.cartracker;

public enum Sound implements Playable {

		BELL(R.raw.bell),
	    BEEP(R.raw.beep),
	    START(R.raw.start),
	    STOP(R.raw.stop);
		
		Integer resourceId = null;
		private String label = null;
	    /**
	     * When set, MyApp loads this file instead of the resource.
	     */
	    String filePath = null;  
	    int streamId = -1; 
	    String logTag = null;
	    
	    private Sound(int resourceId) {
	    	this.resourceId = resourceId;
		}

	    @Override
	    public final int getStreamId() {
			return streamId;
		}
}
