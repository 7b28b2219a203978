/*
 * Stores redo records in a segmented variable-length file plus a ".info" location file and gives
 * them consecutive IDs starting at 0. Records are appended to an in-memory last segment; when it
 * refuses a record, that segment is saved as a fixed segment through the info file and a fresh one
 * takes over. A six-byte header in the data file keeps the last ID and the per-segment count.
 * flush writes the open segment as the dynamic segment before writing the header and the info
 * file. Reads map an ID to a segment ID by integer division, then load the segment from disk
 * unless it is the in-memory one.
 */
package com.list.ontobase.core.repository.redo;

import com.list.ontobase.core.common.CoreException;
import com.list.ontobase.core.repository.SegmentVariable;
import com.list.ontobase.core.repository.SegmentVariableFile;
import com.list.ontobase.core.util.array.ByteArrayUtil;
import com.list.ontobase.core.util.vector.ByteVector;

/**
 * redo.logのイントリーを読み書きするマネージャークラスです。
 *
 *
 */
public class RedoLogManager {

	/** ヘッダーの長さ */
	private final int headerLength = 6;

	/** ログファイルの日付(yyyy-MM-dd形式) */
	private String fileDate;

	/** ログイントリ個数／セグメント */
	private int countPerSegment;

	/** 最終のログID */
	private int lastRedoID;

	/**	冗長ログのロケーション情報 */
	private SegmentInfoFile info;

	/** 冗長ログファイル */
	private SegmentVariableFile file;

	/** 最後のセグメント */
	private SegmentVariable lastSegment;

	/** レプジトリヘッダー */
	private ByteVector header;


	/**
	 * 冗長ログマネージャを構築します。
	 * @param create 新規作成の場合 <code>true</code>
	 * @param name 冗長ログファイル名
	 * @param divSize 冗長ログの分割単位
	 * @param countPerSegment 冗長ログの個数／セグメント
	 * @param fileDate 冗長ログファイルの日付
	 * @throws CoreException
	 */
	public RedoLogManager(boolean create, String name, int divSize, int countPerSegment,
			String fileDate) throws CoreException {
		// The passed count is kept only when creating; when opening, readHeader overwrites it with
		// the stored value.
		this.countPerSegment = countPerSegment;
		this.fileDate = fileDate;

		String iName = name + ".info";
		info = new SegmentInfoFile(create, iName, divSize, headerLength);
		file = new SegmentVariableFile(create, name, divSize, headerLength);

		// The header buffer is allocated once and reused by every later readHeader and writeHeader
		// call.
		byte[] h = new byte[headerLength];
		header = new ByteVector(h, 0, h.length);
		// The header must be initialized or read before setLastSegment, because that method
		// branches on lastRedoID.
		if (create == true) {
			initHeader();
		} else {
			readHeader();
		}

		setLastSegment();
	}

	/**
	 * リポジトリヘッダーを初期化します。
	 * @throws CoreException
	 */
	private void initHeader() throws CoreException {

		// A value of -1 means no records, so the first createRedoID returns 0.
		this.lastRedoID = -1;

		writeHeader();
	}

	/**
	 * リポジトリヘッダーを読み込みます。
	 * @throws CoreException
	 */
	private void readHeader() throws CoreException {
		file.readHeader(header);
		// Bytes 0–3 of the header hold lastRedoID as an int, and bytes 4–5 hold countPerSegment as
		// a short.
		lastRedoID = ByteArrayUtil.readInt(header.array, header.off);
		countPerSegment = ByteArrayUtil.readShort(header.array, header.off + 4);
	}

	private void writeHeader() throws CoreException {
		ByteArrayUtil.writeInt(header.array, header.off, lastRedoID);
		// The count is written with writeShort into two bytes, matching the readShort in
		// readHeader.
		ByteArrayUtil.writeShort(header.array, header.off + 4, countPerSegment);
		file.writeHeader(header);
	}

	/**
	 * 動的に冗長ログ情報ファイル中の最終セグメントを設定します。
	 * @throws CoreException
	 */
	private void setLastSegment() throws CoreException {
		// With no records a fresh empty segment is used. Otherwise the segment saved as dynamic by
		// the last flush is reloaded under ID -1, the same ID that createSegment gives new
		// segments.
		if (lastRedoID < 0) {
			lastSegment = createSegment();
		} else {
			long pos = info.getDynamicSegmentPosition();
			int len = info.getDynamicSegmentLength();
			lastSegment = file.read(-1, countPerSegment, pos, len);
		}
	}

	/**
	 * 冗長ログファイルからセグメントを読み込みます。
	 * @param id セグメント識別のID
	 * @return 動的セグメントのインスタンス
	 * @throws CoreException
	 */
	private SegmentVariable loadSegment(int id) throws CoreException {
		// A negative segment ID yields null rather than an exception.
		if (id < 0) {
			return null;
		}
		long pos = info.getPosition(id);
		int len = info.getLength(id);
		return file.read(id, countPerSegment, pos, len);
	}

	/**
	 * データが入っていないセグメントを構築します。
	 *
	 * @return 作成したセグメント
	 */
	private SegmentVariable createSegment() throws CoreException {
		return new SegmentVariable(-1, countPerSegment);
	}

	/**
	 * ログIDからセグメントIDを生成します。マクロ定義です。
	 * @param id　ログID
	 * @return ログIDに対応するセグメントID
	 */
	private int getSegmentID(int id) {
		// Example: with 100 records per segment, ID 250 falls in segment 2.
		return id / countPerSegment;
	}

	/**
	 * ログIDを生成します。マクロ定義です。
	 * @return 冗長ログID
	 */
	private int createRedoID() {
		// Pre-increment advances the ID and returns the new value, so IDs run 0, 1, 2 with no
		// gaps.
		return ++lastRedoID;
	}

	/**
	 * 固定セグメントを保存します
	 */
	private void saveSegment() throws CoreException {
		// addSegment supplies the file position for the full segment's bytes; callers replace
		// lastSegment right after.
		long pos = info.addSegment(lastSegment.size());
		file.write(lastSegment.getData(), pos);
	}

	/**
	 * 動的セグメントを保存します
	 */
	private void saveDynamicSegment() throws CoreException {
		// Runs on every flush, so the partly filled segment is rewritten each time. setLastSegment
		// reads it back through the info file's dynamic position and length.
		long pos = info.addDynamicSegment(lastSegment.size());
		file.write(lastSegment.getData(), pos);
	}

	//-----------------------------------------------------------------------
	// Single DB Operations
	//-----------------------------------------------------------------------

	/**
	 * 冗長ログIDを含むセグメント（固定/動的）を取得します。
	 *
	 * @param redoID 冗長ログID
	 * @return セグメント
	 *
	 * @throws CoreException
	 */
	private SegmentVariable getSegment(int redoID) throws CoreException {
		// The ID is bounded to 0..lastRedoID before any segment lookup.
		if (!isExistID(redoID)) {
			throw new CoreException("The id is not exist.");
		}

		// The segment directly after the last saved fixed segment is the in-memory one; for
		// example, with fixed segments 0 and 1 saved, segment 2 is lastSegment.
		int sid = getSegmentID(redoID);

		// IDが最後のセグメントに入っているかどうかをチェックする
		if (sid == info.getLastSegmentID() + 1) {
			return lastSegment;
		} else {
			return loadSegment(sid);
		}
	}

	//-----------------------------------------------------------------------
	// Public Methods
	//-----------------------------------------------------------------------

	/**
	 * 冗長ログファイルの日付を返します。
	 * @return 冗長ログファイルの日付
	 */
	public String getFileDate() {
		return fileDate;
	}

	/**
	 * 最後（一番大きい）の冗長ログIDを返します。
	 * @return 最後の冗長ログID。あるいは、ログが存在しない場合、-1
	 */
	public int getLastID() {
		return lastRedoID;
	}

	/**
	 * 指定したIDが存在するかどうかをチェックします。
	 * @param redoID 冗長ログID
	 * @return 存在しているとき true
	 */
	public boolean isExistID(int redoID) {
		if(redoID < 0 || lastRedoID < redoID) {
			return false;
		}
		return true;
	}

	/**
	 * 冗長ログを追加します。
	 *
	 * @param log 冗長ログ
	 * @return 追加されたログのID
	 */
	public int add(RedoLog log) throws CoreException {
		byte[] data = log.getByte();
		// When the current segment does not accept the record, it is saved as a fixed segment and
		// the record goes into a new empty segment.
		if (!lastSegment.add(data, 0, data.length)) {
			saveSegment();
			lastSegment = createSegment();
			lastSegment.add(data, 0, data.length);
		}
		// The ID is assigned only after the bytes are stored, and it is not written into the
		// record bytes; the caller receives it as the return value.
		return createRedoID();
	}

	/**
	 * 指定したログIDのログを取得します。
	 *
	 * @param redoID 冗長ログID
	 * @return 冗長ログ
	 */
	public RedoLog get(int redoID) throws CoreException {
		SegmentVariable segment = getSegment(redoID);

		// IDをもとに冗長ログレコードを取得する
		ByteVector v = segment.get(redoID);
		// The record is given this file's date and the requested ID, since neither is stored in
		// the bytes.
		return new RedoLog(fileDate, redoID, v.array, v.off, v.len);
	}

	/**
	 * 指定したログIDから最後の冗長ログの配列を取得します。
	 *
	 * @param startID 冗長ログのID
	 * @return 冗長ログの配列
	 */
	public RedoLog[] getArray(int startID) throws CoreException {
		// Error 30205 is raised when startID is past the last ID, which includes an empty log
		// where lastRedoID is -1.
		if (startID > lastRedoID) {
			throw new CoreException(30205);
		}

		return getArray(startID, lastRedoID);
	}

	/**
	 * 指定したログIDから最後の冗長ログの配列を取得します。
	 *
	 * @param redolog 記録に使われるRedoLogの配列。NULLも可。
	 * @param startID 開始時の冗長ログのID
	 * @return 冗長ログの配列
	 */
	public RedoLog[] getArray(RedoLog[] redolog, int startID) throws CoreException {
		if (startID > lastRedoID) {
			throw new CoreException(30205);
		}

		return getArray(redolog, startID, lastRedoID);
	}

	/**
	 * 指定したIDの範囲（両端も含む）から冗長ログを配列しとして読み込みます。
	 *
	 * @param startID 開始冗長ログのID
	 * @param endID 終了冗長ログのID
	 * @return 冗長ログの配列
	 */
	public RedoLog[] getArray(int startID, int endID)
			throws CoreException {
		// The result has endID - startID + 1 slots; for example, IDs 5 to 8 give 4 records.
		RedoLog[] redolog = new RedoLog[endID - startID + 1];
		int sid = getSegmentID(startID);
		SegmentVariable segment = getSegment(startID);
		int count = 0;
		int redoID;
		// The do-while always reads startID. A segment is fetched again only when the ID crosses
		// into another segment ID, so records in one segment share a single load.
		do {

			// IDをもとにセグメントを取得する
			redoID = startID + count;
			int nsid = getSegmentID(redoID);
			if (sid != nsid) {
				segment = getSegment(redoID);
				sid = nsid;
			}

			// IDをもとに冗長ログレコードを取得する
			ByteVector v = segment.get(redoID);
			redolog[count++] = new RedoLog(fileDate, redoID, v.array, v.off, v.len);
		} while (redoID != endID);
		return redolog;
	}

	/**
	 * 指定したIDの範囲（両端も含む）から冗長ログを追加して配列しとして読み込みます。
	 *
	 * @param old 最後まで使われるRedoLogの配列。NULLも可。
	 * @param startID 開始冗長ログのID
	 * @param endID 終了冗長ログのID
	 * @return 冗長ログの配列
	 */
	public RedoLog[] getArray(RedoLog[] old, int startID, int endID)
			throws CoreException {
		// Entries of old are copied to the front and new records follow them, so callers can chain
		// ranges from several files into one array.
		int len = 0;
		RedoLog[] redolog = null;
		if (old == null) {
			redolog = new RedoLog[endID - startID + 1];
		}
		else {
			len = old.length;
			redolog = new RedoLog[len + endID - startID + 1];
			System.arraycopy(old, 0, redolog, 0, len);
		}
		int sid = getSegmentID(startID);
		SegmentVariable segment = getSegment(startID);
		int count = len;
		int redoID;
		do {
			// IDをもとにセグメントを取得する
			redoID = startID + count - len;
			int nsid = getSegmentID(redoID);
			if (sid != nsid) {
				segment = getSegment(redoID);
				sid = nsid;
			}

			// IDをもとに冗長ログレコードを取得する
			ByteVector v = segment.get(redoID);
			redolog[count++] = new RedoLog(fileDate, redoID, v.array, v.off, v.len);
		} while (redoID != endID);
		return redolog;
	}

	/**
	 * 指定したログIDから最後のログを削除します。<br>
	 * つまり、範囲で [redoID, 最後のログID] を削除します。
	 *
	 * @param redoID 冗長ログID
	 */
	public void truncate(int redoID) throws CoreException {
		// An ID of 0 or less empties the whole log, since no record before it would remain.
		if (redoID <= 0) {
			clear();
			return;
		}
		// The segment holding the last kept ID, redoID - 1, is truncated at that ID, the info file
		// is truncated at that segment's ID, and that segment becomes the in-memory last segment.
		// Example: redoID 250 with 100 per segment keeps IDs 0..249 and makes segment 2 current.
		SegmentVariable seg = getSegment(redoID-1);
		seg.truncate(redoID-1);

		// セグメントの情報をも削除する
		info.truncate(getSegmentID(redoID-1));
		lastRedoID = redoID-1;
		lastSegment = seg;
	}

	/**
	 * 冗長ログをファイルに保存します。
	 */
	public void flush() throws CoreException {
		// The dynamic segment is saved first so the info file holds its position before the header
		// and the info file are written out.
		saveDynamicSegment();
		writeHeader();
		info.flush();
	}

	/**
	 * 冗長ログをクリアします。
	 */
	public void clear() throws CoreException {
		// Both files are emptied first; initHeader then resets lastRedoID to -1, so setLastSegment
		// starts a fresh empty segment.
		info.clear();
		file.clear();
		initHeader();
		setLastSegment();
	}

	/**
	 * 冗長ログ関連のファイルを閉じます。
	 */
	public void close() throws CoreException {
		// Flushing first writes pending records in the last segment before the files close.
		flush();
		info.close();
		file.close();
	}
}
