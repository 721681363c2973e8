package app.util.zip.inflate;

/**
 * Inflater for the deflated data of ZIP entries, on the JDK's own; start() readies it for a new
 * stream.
 */
public class Inflater extends java.util.zip.Inflater{

	public Inflater(boolean nowrap) {
		super(nowrap);
	}

	public void start() {
		// Clears all state, so one instance can inflate entry after entry.
		reset();
	}
}
