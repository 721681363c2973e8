/*
 * Holds the settings as a Hashtable of strings keyed by the decimal form of int keys, loaded from
 * and saved to the ConfigStore named Config. It also records which file-system API
 * AbstractFile.create should use. initFileSystem must run before settings are read or written,
 * since it replaces the whole table and discards earlier puts.
 */
package app.file;

import java.util.Hashtable;

import app.ui.ConfigStore;

public class Settings {

	public static final int keyZero=0;
	/** settings key of the browser path */
	public static final int keyPath=1;
	
	/**
	 * Stays -1 until initFileSystem runs with initSystem true.
	 */
	public static int fileSystemMode = -1;
	public static int modeMotoFs = 0;
	public static int modeJsr75 = 1;
	public static int modeSiemens = 2;
	public static int modeE1000 = 3;
	static Hashtable settings = new Hashtable();
	
	public static void initFileSystem(boolean initSystem)
	{
		settings = new ConfigStore("Config").load();
		if (!initSystem) return;

		System.out.print("FileSystem: ");
		
		// The probes run in order: JSR-75 first, then the com.siemens and com.motorola file
		// packages. The first class found wins, and if none loads, MotoFS stays.
		fileSystemMode=modeMotoFs;
		try
		{
			if(Class.forName("javax.microedition.io.file.FileConnection") != null)
			{
				fileSystemMode=modeJsr75;
				System.out.println("JSR75");
				return;
			}
		} catch (ClassNotFoundException ex)
		{
		}
		
		try
		{
			if(Class.forName("com.siemens.mp.io.file.FileConnection") != null)
			{
				fileSystemMode=modeSiemens;
				System.out.println("JSR75(Siemens)");
				return;
			}
		} catch (ClassNotFoundException ex)
		{
		}
		
		try
		{
			if(Class.forName("com.motorola.io.file.FileConnection") != null)
			{
                fileSystemMode=modeE1000;
                System.out.println("JSR75(E1000)");
				return;
			}
		}catch (ClassNotFoundException ex)
		{
		}
		if (fileSystemMode==modeMotoFs)  System.out.println("MotoFS");
	}
	
	public static void save() {
		new ConfigStore("Config").save(settings);
	}
	
	public static String getString(int key, String defaultValue) {
		String string = (String) settings.get(String.valueOf(key));
		if (string == null) {
			return defaultValue;
		} 
		return string;
	}

	public static void putString(int key, String value) {
		settings.put(String.valueOf(key), value);
	}

	public static int getInt(int key, int defaultValue) {
		String string = (String) settings.get(String.valueOf(key));
		if (string == null) {
			return defaultValue;
		} 
		// A stored value that is not a number throws NumberFormatException.
		return Integer.parseInt(string);
	}

	public static void putInt(int key, int value) {
		settings.put(String.valueOf(key), String.valueOf(value));
	}

	public static boolean getBoolean(int key, boolean defaultValue) {
		String string = (String) settings.get(String.valueOf(key));
		if (string == null) {
			return defaultValue;
		} 
		// Only the exact string 1, as written by putBoolean, reads as true; any other stored value
		// gives false.
		if (string.compareTo("1")==0)
		{
			return true;
		}
		
		return false;
		
	}

	public static void putBoolean(int key, boolean value) {
		String default_value="0";
		if (value) default_value="1";		
		settings.put(String.valueOf(key), default_value);
	}
	
}
