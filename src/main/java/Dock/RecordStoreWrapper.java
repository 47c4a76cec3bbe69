package Dock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * One record store, a value to a record: the record IDs are the layout. A write without a record
 * ID appends, one with an ID sets that record. A row of the board is one record of ints, a cell at
 * index * 4. Errors are printed and the read gives 0, false or "".
 */
public final class RecordStoreWrapper {
	private String name;
	/**
	 * Not set by the constructor, for instance from what open() returns; every read and write goes
	 * through it.
	 */
	RecordStore store;

	public RecordStoreWrapper(String name) {
		this.name = name;
	}

	// creates the store if needed
	final RecordStore open() {
		try {
			return RecordStore.openRecordStore(this.name, true);
		} catch (Exception e) {
			e.printStackTrace();
			// A store that can't be opened gives null, which the caller has to check.
			return null;
		}
	}

	// true once the store holds records
	final boolean exists() {
		try {
			return this.store.getNumRecords() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	final void writeInt(int value) {
		// Record ID 0 means append; record store IDs start at 1, so 0 never names a record.
		this.write(new Integer(value), 0);
	}

	final void writeInt(int value, int recordId) {
		this.write(new Integer(value), recordId);
	}

	final void writeBoolean(boolean value) {
		this.write(new Boolean(value), 0);
	}

	final void writeBoolean(boolean value, int recordId) {
		this.write(new Boolean(value), recordId);
	}

	final void writeString(String value) {
		this.write(value, 0);
	}

	private void write(Object value, int recordId) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outputStream = new DataOutputStream(baos);
		try {
			if (value instanceof Integer) {
				outputStream.writeInt(((Integer) value).intValue());
			} else if (value instanceof Boolean) {
				outputStream.writeBoolean(((Boolean) value).booleanValue());
			} else {
				// Anything but an Integer or Boolean is written as a String; writeUTF puts a
				// two-byte length before the text.
				outputStream.writeUTF((String) value);
			}
			this.put(baos.toByteArray(), recordId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void put(byte[] data, int recordId) throws Exception {
		if (recordId == 0) {
			this.store.addRecord(data, 0, data.length);
		} else {
			this.store.setRecord(recordId, data, 0, data.length);
		}
	}

	/**
	 * Sets the int at index * 4 and keeps the rest of the record. A record not made yet is
	 * appended, which is how a new store gets each row as its first cell is written.
	 */
	final void writeCell(int value, int recordId, int index) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outputStream = new DataOutputStream(baos);
		try {
			// An ID at or past getNextRecordID has no record yet. addRecord gives it exactly that
			// ID only if rows are first written in ID order without gaps.
			boolean added = recordId >= this.store.getNextRecordID();
			byte[] record = added ? null : this.store.getRecord(recordId);
			if (record == null) {
				record = new byte[0];
			}
			// Index 3 starts at byte 12. On a record shorter than that, the int lands right after
			// its last byte, so a new row must be filled from index 0 upward.
			int at = index << 2;
			outputStream.write(record, 0, Math.min(record.length, at));
			outputStream.writeInt(value);
			// Bytes after the replaced int are kept; an int past the end grows the record by 4.
			if (record.length > at + 4) {
				outputStream.write(record, at + 4, record.length - at - 4);
			}
			this.put(baos.toByteArray(), added ? 0 : recordId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final int readCell(int recordId, int index) {
		try {
			DataInputStream inputStream = this.read(recordId);
			// A cell past the end of the record makes readInt throw, and the read gives 0.
			inputStream.skip(index << 2);
			return inputStream.readInt();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	final int readInt(int recordId) {
		// An int record is read as cell 0 of a one-cell row.
		return this.readCell(recordId, 0);
	}

	final boolean readBoolean(int recordId) {
		try {
			return this.read(recordId).readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	final String readString(int recordId) {
		try {
			return this.read(recordId).readUTF();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private DataInputStream read(int recordId) throws Exception {
		return new DataInputStream(new ByteArrayInputStream(this.store.getRecord(recordId)));
	}
}
