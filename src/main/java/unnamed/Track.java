package unnamed;

/** The track in one audiobook. */
public final class Track {
	
	/** The track title.*/
	public String title;
	
	/** The track duration in seconds.*/
	public long duration;
	
	/** The track number.*/
	public int number;
}
