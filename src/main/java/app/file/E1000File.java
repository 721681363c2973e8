package app.file;

import com.motorola.io.file.FileConnection;
import com.motorola.io.file.FileSystemRegistry;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * Back end for Motorola E1000's own FileConnection API (com.motorola.io.file),
 * which works as JSR-75 does.
 */
public class E1000File extends AbstractFile{

	private FileConnection connection;
	
	public E1000File(String path) {
		super(path);
	}

	public void openInput() throws IOException {
		open(Connector.READ);
		input = connection.openDataInputStream();
	}
	
	public void open(int mode) throws IOException {
		connection = (FileConnection) Connector.open("file://" + path, mode);
	}
	
	public void createOutput() throws IOException {
		open(Connector.READ_WRITE);
		// An existing file is deleted first because create throws when the file is already there;
		// the output then always starts empty.
		if (connection.exists()) connection.delete();
		connection.create();
		output = connection.openDataOutputStream();
	}
	
	public void deleteFile() throws IOException {
		open(Connector.READ_WRITE);
		if (connection.exists()) connection.delete();
		connection.close();
		connection = null;
	}
	
	public void rename(String newName) throws IOException {
		open(Connector.READ_WRITE);
		connection.rename(newName);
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
	
	/**
	 * Returns true whenever nothing throws; closeStreams here closes the connection just opened
	 * for the check.
	 */
	public boolean ensureDirectory() throws IOException {
		open(Connector.READ_WRITE);
		if (connection != null) {
			if(!connection.exists())
			{
				connection.mkdir();
			}				
			closeStreams();
		}
		return true;
	}

	public void reopenInput() throws IOException {
		if (input != null) {
			input.close();
			input = null;
		}
		// Relies on the connection that openInput left open; only the stream is replaced.
		input = connection.openDataInputStream();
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
	
	/**
	 * Each root from the registry gets a leading "/", so "root1/" becomes "/root1/"; any exception
	 * is swallowed and the result stays null.
	 */
	public String[] listRoots() {
		String[] roots=null;
		try {
			Vector v = new Vector(); 
			Enumeration enu = FileSystemRegistry.listRoots();
			while (enu.hasMoreElements())
			{
				v.addElement(enu.nextElement());
			}
			roots=new String[v.size()]; 
			for(int i=0; i<v.size(); i++){
				roots[i]="/"+v.elementAt(i);
			}
		} catch (Exception ex) {
		}
		return roots;
	}
	
	public String[] list(String path) {
		String[] children=null;
		try {
			// Opened without a mode, so Connector's default of READ_WRITE applies; an IOException
			// gives null instead of an empty array.
			connection = (FileConnection)Connector.open("file://"+path);
			if ((connection != null)) {
				Vector v = new Vector(); 
				Enumeration enu = connection.list();
		
				while (enu.hasMoreElements())
				{
					v.addElement(enu.nextElement());
				}
					
				connection.close();
				connection = null;

				children=new String[v.size()]; 
				for(int i=0; i<v.size(); i++){
					children[i]=(String)v.elementAt(i);
				}
			}	
		} catch (IOException ex) {
			System.out.println("E1000File.list:"+ex.getMessage());
		}
		return children;
	}
}
