/*
 * Keeps one redo log file per calendar day under a "redo" subdirectory and routes work through a
 * RedoLogManager for the current day's file. Adding always goes to the current file. Reads,
 * existence checks and truncation for other dates open a temporary manager for that date and close
 * it afterwards. Truncation and the multi-day get walk the files by date, and rollAndKeep switches
 * to today's file and deletes files dated before a given time. Most public methods hold one
 * ReentrantLock, which also serializes their use of the shared SimpleDateFormat.
 */
package com.list.ontobase.core.repository.redo;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.core.common.CoreException;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
 * このクラスは、冗長ログのサービスを定義します。
 * ログファイルの切り替え、指定日付からの冗長ログの削除、
 * 指定日付以降の冗長ログの取得などのメソッドを提供します。
 *
 */
public class RedoLogService {

	/** 冗長ログのファイル日付のフォーマットパターン */
	private final String pattern = "yyyy-MM-dd";

	/** 冗長ログのデイレクトリ名 */
	private final String redoDir = "redo";

	/** 冗長ログのファイルのパス */
	private String path;

	/** 冗長ログのファイル名 */
	private String name;

	/** 冗長ログの分割ブロックサイズ */
	private int divSize;

	/** 冗長ログレコード個数／セグメント */
	private int countPerSegment;

	/** 冗長ログの日付のフォーマット */
	private SimpleDateFormat format;

	/** 現在の冗長ログマネージャ */
	private RedoLogManager current;

	/** 読み込み・書き込みのロック */
	private ReentrantLock lock;

	/**
	 * このクラスは、冗長ログの管理を行います。
	 * コントラクタでは、引数解析を行い、新規作成の場合はディレクトリを作成し直します。
	 * そして、現在の日付(yyyy-MM-dd)の冗長ログファイルを開くか、
	 * 存在しない場合は作成します。
	 *
	 * @param create 新規作成の場合 <code>true</code>
	 * @param dataPath データのパス
	 * @param name 冗長ログのファイル名
	 * @param divSize 冗長ログの分割ブロックサイズ
	 * @param countPerSegment 冗長ログレコード個数／セグメント
	 */
	public RedoLogService(boolean create, String dataPath,
		String name, int divSize, int countPerSegment) throws CoreException {
		// The path ends with a separator so getFileName can append the file name directly.
		this.path = dataPath + File.separator + redoDir + File.separator;
		this.name = name;
		this.divSize = divSize;
		this.countPerSegment = countPerSegment;
		this.format = new SimpleDateFormat(pattern);

		// The current file date comes from the system clock, formatted in the default time zone
		// that SimpleDateFormat uses.
		String fileDate = getDateString(System.currentTimeMillis());
		if (create) {
			// With create, the whole redo directory is deleted and recreated, which removes files
			// of every date before a manager is made for today.
			FileUtil.delete(new File(path));
			FileUtil.mkdirs(path);
			current = createManager(fileDate);
		} else {
			File file = new File(getFileName(fileDate));
			// Without create, an existing file for today is reopened so its IDs continue;
			// otherwise a new file is started.
			if (file.exists()) {
				current = openManager(fileDate);
			} else {
				current = createManager(fileDate);
			}
		}
		lock = new ReentrantLock();
	}

	/**
	 * 冗長ログを書き込みのロガーを作成します。
	 *
	 * @param fileDate 冗長ログファイルの日付
	 * @throws CoreException
	 */
	private RedoLogManager createManager(String fileDate) throws CoreException {
		// Passing create = true makes the manager start that date's file with an initialized
		// header and no records.
		return new RedoLogManager(true, getFileName(fileDate), divSize, countPerSegment, fileDate);
	}

	/**
	 * 冗長ログを読み込みのロガーを構築します。
	 *
	 * @param fileDate 冗長ログファイルの日付
	 * @return 構築された冗長ログマネージャー
	 * @throws CoreException
	 */
	private RedoLogManager openManager(String fileDate) throws CoreException {
		// Passing create = false makes the manager read its header from the file already stored
		// for that date.
		return new RedoLogManager(false, getFileName(fileDate), divSize, countPerSegment, fileDate);
	}

	/**
	 * ミリ秒の時刻から冗長ログレコードの日付の名称"yyyy-MM-dd"を取得します。
	 *
	 * @param time ミリ秒の時刻
	 * @return 日付の名称
	 */
	private String getDateString(long time) {
		return format.format(new Date(time));
	}

	/**
	 * 日付インスタンスから冗長ログレコードの日付の名称"yyyy-MM-dd"を取得します。
	 *
	 * @param date 日付インスタンス
	 * @return 日付の名称
	 */
	private String getDateString(Date date) {
		return format.format(date);
	}

	/**
	 * 冗長ログファイルの前半のファイル名を取得します。
	 *
	 * @return 冗長ログファイルの前半のファイル名
	 */
	private String getPrefixName() {
		return name + ".";
	}

	/**
	 * 冗長ログファイルの後半のファイル名を取得します。
	 *
	 * @return 冗長ログファイルの後半のファイル名
	 */
	private String getSuffixName() {
		return ".redo";
	}

	/**
	 * 冗長ログの日付ファイル名から完全固有のファイル名を取得します。
	 *
	 * @param dateStr 冗長ログの日付ファイル名
	 * @return 完全固有のファイル名
	 */
	private String getFileName(String dateStr) {
		// Example: name "db" gives path + "db." + date + ".redo".
		return path + getPrefixName() + dateStr + getSuffixName();
	}

	/**
	 * 冗長ログのファイル名から日付インスタンスを取得します。
	 *
	 * @param filename 冗長ログのファイル名
	 * @return 日付インスタンス
	 */
	private Date extractDate(String filename) {
		String fixed = name + ".";
		int fixedLen = fixed.length();
		// A match needs the name to be longer than the prefix plus the ten pattern characters,
		// which the ".redo" suffix satisfies. Other names give null, and callers skip them.
		if (filename.startsWith(fixed) && (fixedLen + pattern.length() < filename.length())) {
			String sub = filename.substring(fixedLen, fixedLen + pattern.length());
			Date date = null;
			try {
				date = format.parse(sub);
			} catch (ParseException e) {}
			return date;
		} else {
			return null;
		}
	}

	/**
	 * 現在の冗長ログファイルから冗長ログを取得します。
	 *
	 * @param redoID 冗長ログID
	 * @return 冗長ログ
	 */
	public RedoLog getRedoLog(int redoID) throws CoreException {
		return getRedoLog(current.getFileDate(), redoID);
	}

	/**
	 * 冗長ログを取得します。
	 *
	 * @param redoFileDate 冗長ログファイルの日付
	 * @param redoID 冗長ログID
	 * @return 冗長ログ
	 */
	public RedoLog getRedoLog(String redoFileDate, int redoID) throws CoreException {

		lock.lock();
		try {
			RedoLog redo = null;
			// Dates are compared ignoring case here. A match is served from the live manager,
			// which includes records not yet flushed.
			if (current.getFileDate().equalsIgnoreCase(redoFileDate)) {
				redo = current.get(redoID);
			} else {
				RedoLogManager mgr = openManager(redoFileDate);
				redo = mgr.get(redoID);
				mgr.close();
			}
			return redo;
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * トランザクションの冗長ログを追加します。
	 *
	 * @param log 冗長ログ
	 */
	public void add(RedoLog log) throws CoreException {
		lock.lock();
		try {
			// The manager assigns the ID. The record is updated in place with that ID and the
			// current file date so the caller can refer to it later.
			log.id = current.add(log);
			log.redoFileDate = current.getFileDate();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * 指定の冗長ログから最後の冗長ログと冗長ログファイルを削除します。
	 *
	 * @param redoFileDate 冗長ログファイルの日付
	 * @param redoID 冗長ログID
	 */
	public void truncate(String redoFileDate, int redoID) throws CoreException, ParseException {

		lock.lock();
		try {

			// 現在の日付ファイルの冗長ログファイルである場合
			if (current.getFileDate().equals(redoFileDate)) {
				current.truncate(redoID);
				return;
			}

			// 指定の冗長ログファイルに切り替えて、指定の冗長ログ以降を削除
			current.flush();
			current.close();
			current = openManager(redoFileDate);
			current.truncate(redoID);

			// 現在の冗長ログの日付を取得
			Date currDate = format.parse(current.getFileDate());

			// 現在の冗長ログの日付より後の冗長ログファイルを削除
			File parent = new File(path);
			File[] files = parent.listFiles(new RedoLogFileFilter(getPrefixName()));
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					Date date = extractDate(files[i].getName());
					// Only files strictly later than the new current date are deleted; files whose
					// names yield no date are kept.
					if(date != null && date.compareTo(currDate) > 0) {
						files[i].delete();
					}
				}
			}
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * 指定した冗長ログ以降に含まれた冗長ログをすべて取得します。
	 *
	 * @param redoFileDate 冗長ログファイルの日付
	 * @param redoID 冗長ログID
	 * @return 冗長ログの配列
	 */
	public RedoLog[] get(String redoFileDate, int redoID) throws CoreException, ParseException {

		lock.lock();
		try {

			// 冗長ログファイルの日付範囲を取得
			Date startDate = format.parse(redoFileDate);
			Date endDate = format.parse(current.getFileDate());

			// 開始日付から現在のファイルの日付まで一日ずつ冗長ログを取得する
			Calendar cal = Calendar.getInstance();
			cal.setTime(startDate);
			Date date = cal.getTime();
			RedoLog[] redo = null;
			int diff = 0;
			// Walks one day at a time from startDate to the current file's date, appending each
			// day's records to the same array. Only the first day starts at redoID and later days
			// start at 0. Example: starting on day D at ID 7 with the current day D+2 reads D from
			// 7, D+1 from 0, then the current file from 0.
			while((diff = date.compareTo(endDate)) <= 0) {
				if(diff == 0) {
					int id = 0;
					if(startDate.compareTo(date) == 0) {
						id = redoID;
					}
					// The current day is read from the live manager, and that read ends the loop.
					redo = current.getArray(redo, id);
					break;
				}
				else {
					int id = 0;
					if(startDate.compareTo(date) == 0) {
						id = redoID;
					}
					// Each earlier day's file is opened by its formatted date and closed after its
					// records are read.
					RedoLogManager mgr = openManager(getDateString(date));
					redo = mgr.getArray(redo, id);
					mgr.close();
					cal.add(Calendar.DATE, 1);
					date = cal.getTime();
				}
			}

			return redo;
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * 指定した時間以降の冗長ログを残して、ログファイルを切り替えます。
	 * 現在の日付の冗長ログファイルが存在する場合はそれを開き、
	 * 存在しない場合は新しく作成します。
	 *
	 * @param time 時間（ミリ秒）
	 */
	public void rollAndKeep(long time) throws CoreException {
		lock.lock();
		try {

			// 現在の冗長ログファイルを閉じてから、新しく作成または読み込む
			current.flush();
			current.close();
			String fileDate = getDateString(System.currentTimeMillis());
			File file = new File(getFileName(fileDate));
			if (file.exists()) {
				current = openManager(fileDate);
			} else {
				current = createManager(fileDate);
			}

			// 指定時間より前の日付の冗長ログファイルを削除する
			File parent = new File(path);
			// Files dated before the day of time are deleted. Comparing yyyy-MM-dd strings orders
			// them by date because every field is zero-padded.
			File[] files = parent.listFiles(new RedoLogFileFilter(getPrefixName()));
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					Date date = extractDate(files[i].getName());
					// The date parsed from a file is midnight of that day, so a file is kept when
					// its day is the day of time or later.
					if (date != null && getDateString(date).compareTo(getDateString(time)) < 0) {
						files[i].delete();
					}
				}
			}
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * 指定した冗長ログIDが存在するかどうかを返します。
	 *
	 * @param redoFileDate 冗長ログファイルの日付
	 * @param redoID 冗長ログID
	 * @return true: 存在している場合, false: それ以外
	 */
	public boolean isExist(String redoFileDate, int redoID) {

		// No lock is taken here, and any failure opening another date's file is reported as false.
		if (current.getFileDate().equalsIgnoreCase(redoFileDate)) {
			return current.isExistID(redoID);
		} else {
			try {
				RedoLogManager mgr = openManager(redoFileDate);
				boolean exist = mgr.isExistID(redoID);
				mgr.close();
				return exist;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * 冗長ログをファイルに保存します。
	 */
	public void flush() throws CoreException {
		lock.lock();
		try {
			current.flush();
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * 冗長ログをクリアします。
	 */
	public void clear() throws CoreException {
		lock.lock();
		try {
			// Every day's file is removed, not just the current one, and a new file is started for
			// today.
			current.flush();
			current.close();
			FileUtil.delete(new File(path));
			FileUtil.mkdirs(path);
			String fileDate = getDateString(System.currentTimeMillis());
			current = createManager(fileDate);
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * 冗長ログを閉じます。
	 */
	public void close() throws CoreException {
		lock.lock();
		try {
			// No separate flush is needed because RedoLogManager.close flushes before closing its
			// files.
			current.close();
		}
		finally {
			lock.unlock();
		}
	}
}
