/*
 * Translates UI strings through a table loaded from a /locale.xx resource of key|value lines, and
 * returns the key itself when there is no table or no entry. The constructor sets itself as the
 * static instance used by translate and other classes, so one must be built before any lookup.
 */
package app.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

public class Localizer {
	
	public static Localizer instance;
	
	private Hashtable strings;
	private String locale;
	
	public static String readLine(java.io.Reader r) throws IOException {
	    int c = r.read();
	    if (c < 0)
	        return null;
	    StringBuffer buf = new StringBuffer();
	    while (true) {
	        if (c == '\n' || c < 0)
	            break;
	        // Carriage returns and NUL characters are dropped, so CRLF files give the same lines
	        // as LF files.
	        if (c != 0 && c != '\r')
	            buf.append((char)c);
	        c = r.read();
	    }
	    return buf.toString();
	}	
	
	public Localizer() {
		// Takes the first two characters of the device locale; e.g. ru-RU gives ru.
		this(System.getProperty("microedition.locale").substring(0,2));
	}
	
	public Localizer(String locale) {
		instance = this;
		// When "Use locale" (ConfigForm's key 16) is stored as false, the requested locale is
		// ignored and English is used, so no table is loaded.
		if (!Settings.getBoolean(16, true)) locale = "en";
		this.locale = locale;
		if (!locale.equals("en")) {
			try {
				InputStream is = getClass().getResourceAsStream("/locale." + locale);
				if (is != null) {
					Reader reader;
					if (locale.equals("ru")) //$NON-NLS-1$
						reader = new RussianReader(is);
					else
						reader = new InputStreamReader(is);
					strings = new Hashtable();
					String line;
					while ((line = readLine(reader)) != null) {
						// use pipe(|) as a separator
						int separator = line.indexOf('|');
						if (separator < 0) continue;

						String key = line.substring(0, separator).trim();
						// The line is split at the first '|', so key|a|b stores a|b. A repeated
						// key keeps its last value, and lines without '|' are skipped.
						String value = line.substring(separator + 1).trim();

						strings.put(key, value);
					}
					reader.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static String translate(String s) {
		return instance.lookup(s);
	}
	
	public String lookup(String s) {
		if (strings != null) {
			String translation = (String) strings.get(s);
			if (translation != null) {
				return translation;
			}
		}
		return s;
	}
	
	public String getLocale() {
		return locale;
	}
}
