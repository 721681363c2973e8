/*
 * Stand-in for the Siemens phone's own file API, which no registry serves: only the members that
 * SiemensFile calls, so that it compiles. Left out of the MIDlet jar; on the phone its own class
 * serves.
 */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;

public interface FileConnection extends javax.microedition.io.StreamConnection {
	public boolean exists();
	public void create() throws IOException;
	public void delete() throws IOException;
	public void rename(String newName) throws IOException;
	public void mkdir() throws IOException;
	public Enumeration list() throws IOException;
	public long fileSize() throws IOException;
	public long totalSize();
	public long availableSize();
}
