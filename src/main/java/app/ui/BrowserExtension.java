package app.ui;

/**
 * Receives the outcome of a PromptDialog: status 1 for OK with the dialog's text, status 2 for
 * Cancel.
 */
public interface BrowserExtension {
	/**
	 * requestId is the one given to the PromptDialog, handed back unchanged.
	 */
	public void applyOperation(int requestId, int status, String text);
}
