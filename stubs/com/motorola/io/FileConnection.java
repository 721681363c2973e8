/*
 * Stand-in for the Motorola MotoFS phone's own file API, which no registry serves: only the
 * members that MotoFsFile calls, so that it compiles. Left out of the MIDlet jar; on the phone its
 * own class serves.
 */
package com.motorola.io;

import java.io.IOException;

public interface FileConnection extends javax.microedition.io.Connection {
	public boolean exists();
	public void create() throws IOException;
	public void delete() throws IOException;
	public void rename(String newName) throws IOException;
	public boolean mkdir() throws IOException;
	public String[] list() throws IOException;
	public long fileSize() throws IOException;
	public long totalSize();
	public long availableSize();
}
