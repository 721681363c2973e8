package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Keeps a Hashtable of String keys and values in one record of the RMS record store of this name.
 */
public class ConfigStore {

	private String name;

	public ConfigStore(String name) {
		this.name = name;
	}

	/** Returns the pairs last saved, or an empty table when there are none. */
	public Hashtable load() {
		Hashtable table = new Hashtable();
		try {
			// false: a missing store throws, and the catch returns an empty table. A record that
			// breaks part way keeps the pairs read so far.
			RecordStore store = RecordStore.openRecordStore(name, false);
			try {
				// Record 1 holds a count followed by that many key and value pairs, as save writes
				// them.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for (int n = in.readInt(); n > 0; n--) {
					String key = in.readUTF();
					table.put(key, in.readUTF());
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception ex) {
		}
		return table;
	}

	public void save(Hashtable table) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(table.size());
			for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				out.writeUTF(key);
				// Values must be Strings. Any other value throws here, and nothing is stored.
				out.writeUTF((String) table.get(key));
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(name, true);
			// The first record added gets id 1, the one load reads. Later saves overwrite it.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception ex) {
			System.out.println("ConfigStore.save:" + ex.getMessage());
		}
	}
}
