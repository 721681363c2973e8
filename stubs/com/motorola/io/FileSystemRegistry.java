/*
 * Stand-in for the Motorola MotoFS phone's own file API, which no registry serves: listRoots as
 * MotoFsFile calls it. No phone of this make is emulated here, so it knows no roots. Left out of
 * the MIDlet jar.
 */
package com.motorola.io;

public class FileSystemRegistry {
	public static String[] listRoots() {
		return new String[0];
	}
}
