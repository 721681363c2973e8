package app.file;

/**
 * Receives the outcome of a FileBrowser or ChoiceList: status 1 for a choice (its index and text),
 * status 2 for a cancel.
 */
public interface BrowserCallback {
	/**
	 * requestId tells requests apart; midlet acts only on 98.
	 */
	public void changePath(int requestId, int status, int commandIndex, String path);
}
