/*
 * Gives one file or folder path a handle, with one subclass per file-system API and a factory that
 * picks the subclass from Settings.fileSystemMode. Callers first open a connection with openInput,
 * open or createOutput. They then use the public input or output stream and the size queries, and
 * finish with closeStreams.
 */
package app.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class AbstractFile {
	
	protected String path = "";
	public DataInputStream input;
	public DataOutputStream output;
	
	public AbstractFile(String path) {
		this.path = path;
	}
	
	public static AbstractFile create(String path) {
		
		// Mode -1 means Settings.initFileSystem has not yet chosen a file system, so no handle is
		// made. Any mode not matched below, including modeMotoFs, gets a MotoFsFile.
		if (Settings.fileSystemMode==-1) return null;		
		if (Settings.fileSystemMode==Settings.modeJsr75)
		{
			return new JsrFile(path);
		}
		else
		if (Settings.fileSystemMode==Settings.modeSiemens)
		{
			return new SiemensFile(path);
		}
		else
		if (Settings.fileSystemMode==Settings.modeE1000)
		{
			return new E1000File(path);
		}
		return new MotoFsFile(path);
	}
	
	public abstract void openInput() throws IOException;
	public abstract void open(int mode) throws IOException;
	public abstract void createOutput() throws IOException;
	public abstract void deleteFile() throws IOException;
	public abstract void rename(String newName) throws IOException;
	public abstract void closeStreams() throws IOException;
	public abstract boolean ensureDirectory() throws IOException;
	public abstract void reopenInput() throws IOException;
	public abstract long fileSize() throws IOException;
	public abstract long totalSize();
	public abstract long availableSize();
	public abstract String[] listRoots();
	public abstract String[] list(String path);
}
