/*
 * Holds one redo log record and converts it to and from a fixed binary layout. The layout is two
 * longs for the start and end time at offsets 0 and 8, then three ints at 16, 20 and 24 for the
 * added-ID range and the deleted-ID count, then one int per deleted ID from offset 28. The file
 * date and id are not part of the bytes, so callers pass them to the constructors. getByte and
 * setByte must keep the same layout for a record to round-trip.
 */
package com.list.ontobase.core.repository.redo;

import com.list.ontobase.core.util.array.ByteArrayUtil;

/**
 * このクラスは、ログレコードの日付を保持するファイル名、
 * ログID、開始時刻、終了時刻、追加開始ID、追加終了ID、
 * 及び、削除IDのリストからなる冗長ログを表現します。
 *
 */
public class RedoLog {
	/** ログレコードの日付を保持するファイル名(yyyy-MM-dd形式の日付) */
	public String redoFileDate;

	/** ログID */
	public int id;

	/** 開始時刻 */
	public long startTime;

	/** 終了時刻 */
	public long endTime;

	/** 追加開始ID */
	public int startAddedID;

	/** 追加終了ID */
	public int endAddedID;

	/** 削除IDリスト */
	public int[] deletedID;

	/**
	 * 不正な内容のRedoLogインスタンスを構築します。
	 */
	public RedoLog() {
		// Every field is set to null or -1, so an unfilled record can be told apart from a decoded
		// one.
		redoFileDate = null;
		id = -1;	// 不正なID
		startTime = -1;
		endTime = -1;
		startAddedID = -1;
		endAddedID = -1;
		deletedID = null;
	}

	/**
	 * バイト配列のすべてからRedoLogインスタンスを構築します。
	 *
	 * @param redoFileDate 冗長ログファイルの日付
	 * @param id 冗長ログID
	 * @param data バイト配列
	 */
	public RedoLog(String redoFileDate, int id, byte[] data) {
		this.redoFileDate = redoFileDate;
		this.id = id;
		setByte(data, 0, data.length);
	}

	/**
	 * バイト配列のオフセットから指定した長さの内容からRedoLogインスタンスを構築します。
	 *
	 * @param redoFileDate 冗長ログファイルの日付
	 * @param id 冗長ログID
	 * @param data バイト配列
	 * @param off オフセット
	 * @param len 長さ
	 */
	public RedoLog(String redoFileDate, int id, byte[] data, int off, int len) {
		this.redoFileDate = redoFileDate;
		this.id = id;
		setByte(data, off, len);
	}

	/**
	 * バイト配列を読み込み、その内容からインスタンスの内容を再構築します。
	 *
	 * @param data バイト配列
	 * @param off オフセット
	 * @param len 長さ
	 */
	public void setByte(byte[] data, int off, int len) {
		// Fields are read at fixed offsets from off and len is not consulted, so the range must
		// hold at least 28 + 4 × count bytes, where count is the int read at off + 24.
		startTime = ByteArrayUtil.readLong(data, off);
		endTime = ByteArrayUtil.readLong(data, off + 8);
		startAddedID = ByteArrayUtil.readInt(data, off + 16);
		endAddedID = ByteArrayUtil.readInt(data, off + 20);
		deletedID = new int[ByteArrayUtil.readInt(data, off + 24)];
		int pos = off + 28;
		for(int i=0; i<deletedID.length; i++) {
			deletedID[i] = ByteArrayUtil.readInt(data, pos);
			pos += 4;
		}
	}

	/**
	 * インスタンスの内容をバイト配列に変換します。
	 *
	 * @return バイト配列
	 */
	public byte[] getByte() {
		// A null deletedID is written as a count of zero, so after a round trip through setByte it
		// comes back as an empty array rather than null.
		int deletedIDCount = (deletedID == null) ? 0 : deletedID.length;
		// Example: three deleted IDs give 28 + 4 × 3 = 40 bytes, with the IDs at offsets 28, 32
		// and 36.
		byte[] data = new byte[28 + 4 * deletedIDCount];
		ByteArrayUtil.writeLong(data, 0, startTime);
		ByteArrayUtil.writeLong(data, 8, endTime);
		ByteArrayUtil.writeInt(data, 16, startAddedID);
		ByteArrayUtil.writeInt(data, 20, endAddedID);
		ByteArrayUtil.writeInt(data, 24, deletedIDCount);
		int pos = 28;
		for(int i=0; i<deletedIDCount; i++) {
			ByteArrayUtil.writeInt(data, pos, deletedID[i]);
			pos += 4;
		}
		return data;
	}

	/**
	 * このインスタンスの内容をデバッグ向けに文字列に変換します。
	 *
	 * @return このインスタンスの文字列表現。
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("RedoLog[\n");
		String dateStr = (redoFileDate == null) ? "" : redoFileDate;
		sb.append("  fileDate=" + dateStr + "\n");
		sb.append("  id=" + id + "\n");
		sb.append("  startTime=" + startTime + "\n");
		sb.append("  endTime=" + endTime + "\n");
		sb.append("  startAddedID=" + startAddedID + "\n");
		sb.append("  endAddedID=" + endAddedID + "\n");
		sb.append("  deletedID=");
		if(deletedID != null) {
			for(int i=0; i<deletedID.length; i++) {
				// The last ID gets no trailing comma, so IDs 5 and 7 print as "5,7"; a null array
				// prints nothing after the label.
				if(i == deletedID.length - 1) {
					sb.append("" + deletedID[i]);
				}
				else {
					sb.append(deletedID[i] + ",");
				}
			}
		}
		sb.append("\n");
		sb.append("RedoLog]");
		return sb.toString();
	}
}
