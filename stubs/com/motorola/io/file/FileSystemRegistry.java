/*
 * Stand-in for the Motorola E1000 phone's own file API, which no registry serves: listRoots as
 * E1000File calls it. No phone of this make is emulated here, so it knows no roots. Left out of
 * the MIDlet jar.
 */
package com.motorola.io.file;

import java.util.Enumeration;
import java.util.Vector;

public class FileSystemRegistry {
	public static Enumeration listRoots() {
		return new Vector().elements();
	}
}
