package app.file;

import com.motorola.io.FileConnection;
import com.motorola.io.FileSystemRegistry;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class MotoFsFile extends AbstractFile{

	private FileConnection connection;
	
	public MotoFsFile(String path) {
		super(path);
	}

	public void openInput() throws IOException {
		open(Connector.READ);
		input = ((InputConnection) connection).openDataInputStream();
	}
	
	public void open(int mode) throws IOException {
		connection = (FileConnection) Connector.open("file://" + path, mode);
	}
	
	public void createOutput() throws IOException {
		open(Connector.READ_WRITE);
		if (connection.exists()) connection.delete();
		connection.create();
		output = ((OutputConnection) connection).openDataOutputStream();
	}
	
	public void deleteFile() throws IOException {
		open(Connector.READ_WRITE);
		if (connection.exists()) connection.delete();
		connection.close();
		connection = null;
	}
	
	public void rename(String newName) throws IOException {
		open(Connector.WRITE);
		connection.rename("file://" + newName);
		connection.close();
		connection = null;
	}
	
	public void closeStreams() throws IOException {
		if (output != null) {
			output.flush();
			output.close();
			output = null;
		}
		if (input != null) {
			input.close();
			input = null;
		}
		connection.close();
		connection = null;
	}
	
	public boolean ensureDirectory() throws IOException {
		boolean success = false;
		open(Connector.WRITE);
		if (connection != null) {
			// mkdir is tried only when the path is missing, so the result is true for an existing
			// folder and otherwise mkdir's own result.
			success = connection.exists() || connection.mkdir();
			closeStreams();
		}
		return success;
	}

	public void reopenInput() throws IOException {
		if (input != null) {
			input.close();
			input = null;
		}
		input = ((InputConnection) connection).openDataInputStream();
	}

	public long fileSize() throws IOException {
		return connection.fileSize();
	}

	public long totalSize() {
		return connection.totalSize();
	}

	public long availableSize() {
		return connection.availableSize();
	}
	
	public String[] listRoots(){
		String[] roots=null;
		try {
			roots = FileSystemRegistry.listRoots();
		} catch (Exception ex) {
		}
		return roots;
	}
	
	public String[] list(String path){
		String[] children=null;
		try {
			connection = (FileConnection)Connector.open("file://"+path);
			if ((connection != null)) {
		
				children = connection.list();
				
				connection.close();
				connection = null;
			}	
		} catch (IOException ex) {
			System.out.println("mFile.list:"+ex.getMessage());
			// A failed listing returns null, which FileBrowser treats like an empty folder.
			return null;
		}
		// Each entry is cut down to its last name part, keeping a trailing '/' on folders. For
		// example, /a/music/ becomes music/ and /a/x.mp3 becomes x.mp3, while a bare name is left
		// as is.
		for(int i=0; i<children.length; i++){
			StringBuffer filename = new StringBuffer(children[i]);
			int lastSlash = filename.toString().lastIndexOf('/');
			boolean folder = false;
			// The trailing slash is removed first so that lastIndexOf finds the parent separator
			// instead of the final one.
			if(lastSlash==filename.length()-1) {
				folder = true;
				filename.deleteCharAt(filename.length() - 1);
				lastSlash = filename.toString().lastIndexOf('/');
			}
			if(lastSlash>=0) filename.delete(0,lastSlash+1);
			if(folder==true) filename.append('/');
				children[i]=filename.toString();
		}
		return children;
	}
}
