/*
 * Loads a translation setting properties file, creates it with a fixed ordered set of default keys
 * when it is absent, and saves it back in UTF-8. It also keeps extra string values, one per key,
 * each stored as a Java-serialized String in '<key>.afterExecuteQuery.ser' in the same folder.
 * serFile builds and checks those file names, setPropertyWriteFile writes one value, and the
 * getPropertyReadFile overloads read back one value or all of them.
 */
package com.list.ontobase.framework.setting.bind.trans;

import com.list.ontobase.common.util.FileUtil;
import com.list.ontobase.framework.setting.PropUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 변환 번역기 setting
 * Binding
 */
public class OntoTransSettingProp extends PropUtil {

	private static final long serialVersionUID = 1059708779617099565L;
	private File propFile = null;

	public OntoTransSettingProp(File file) throws IOException {
		// The path goes to the super constructor first; ready then fills in defaults only when no
		// file exists yet.
		super(file.getPath());
		this.propFile = file;
		this.ready();
	}

	/**
	 * 설정 파일이 없으면 만들고 기본값을 채운다.
	 */
	private void ready() throws IOException {
		// An existing file is left untouched, and any creation error propagates to the caller.
		if(!propFile.isFile()) {
			FileUtil.mkdirs(propFile.getParent());
			try {
				propFile.createNewFile();
				this.setKeyValueData(this.getDefaultSetting());
			} catch (IOException e) {
				throw e;	// 호출한곳에서 처리하게 해야한다.
			}
		}
	}

	private LinkedHashMap<String, String> getDefaultSetting() {
		LinkedHashMap<String, String> setting = new LinkedHashMap<String, String>();
		setting.put("license.key", "LICENSE_KEY_PLACEHOLDER");
		setting.put("filename.rule", "");
		setting.put("filename.scheme", "");
		
		setting.put("delimeter.rs",	"@_delimiTer_@");
		setting.put("delimeter.rs.header", "@_delimiTer_d");
		setting.put("delimeter.rs.footer", "@");
		setting.put("delimeter.rs.regex", "@_delimiTer_d\\d@");
		setting.put("symbolNull", "@_isnuLL_@");
	
		setting.put("result.file.name", "trans_result");
		setting.put("division.triple.count", "1000000");


		setting.put("result.file.ontology.type", "n3");
		setting.put("result.file.charset", "UTF-8");


		setting.put("namespace.default", "http://www.vendor.example/trans");
		setting.put("namespace.tqktr", "http://www.vendor.example/tqk_tr/0.1");
		setting.put("namespace.sql2r", "http://www.vendor.example/sql2r/0.1");
		
		
		
		return setting;
	}

	@Override
	public boolean changeProperty() {
		boolean result = false;
		Writer writer = null;
		try {
			writer = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(this.getFileName()), "UTF-8"));
			store(writer, new StringBuilder(String.valueOf(getFileName())).append(".properties").toString());
			result = true;
		} catch (IOException e) {
			result = false;
			e.printStackTrace();
		} finally {
			if( writer != null ) { try { writer.close(); } catch (IOException e) {e.printStackTrace();} }
		}
		return result;
	}
	
	/**
	 * Maps key 'k' to '<conf dir>/k.afterExecuteQuery.ser' and throws IOException when the
	 * canonical result falls outside that folder, as with '../k'.
	 */
	private File serFile(String key) throws IOException {
		File f = new File(propFile.getParent()+File.separator+key+".afterExecuteQuery.ser");
		String dir = new File(propFile.getParent()).getCanonicalPath();
		if(!f.getCanonicalPath().startsWith(dir + File.separator)) {
			throw new IOException("Invalid key: " + key);
		}
		return f;
	}

	public void setPropertyWriteFile(String key, Map<String, String> setting) {
		// Only the value under the given key is written. A missing key writes nothing, and any
		// failure is printed and swallowed.
		String s = setting.get(key);
		if(s != null) {
			try {
				File f = serFile(key);
				System.out.println(propFile.getParent()+File.separator+key+".afterExecuteQuery.ser");
				System.out.println(f.getAbsolutePath());
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
				oos.writeObject(s);
				oos.flush();
				oos.close();
			} catch(Exception e) {
				e.printStackTrace();
				
				System.out.println("일단 이 오류는 무시합시다.");
			}
		}
	}

	
	public HashMap<String, String> getPropertyReadFile() {
		HashMap<String, String> s = new HashMap<String, String>();
		File f = new File(propFile.getParent());
		File files[] = f.listFiles(new FilenameFilter() {
			
			// Accepts any name that contains the suffix, not only names that end with it.
			public boolean accept(File dir, String name) {
				if( name.lastIndexOf(".afterExecuteQuery.ser") != -1 )
					return true;
				return false;
			}
		});
		
		// A missing folder makes listFiles return null, which gives an empty map.
		if(files != null) {
			for(File ff : files) {
				String k = ff.getName();
				// "<key>.afterExecuteQuery.ser" 에서 key 부분만 남긴다.
				k = k.substring(k.lastIndexOf(File.separator)+1, k.lastIndexOf(".", k.lastIndexOf(".")-1));
				String v = "";
				try {
					// A file that cannot be read or deserialized is skipped.
					v = getPropertyReadFile(ff);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				} 
				// Blank keys are dropped, and keys and values are stored trimmed.
				if(!"".equals(k.trim())) {
					System.out.println(k + "\t" + v);
					s.put(k.trim(), v.trim());
				}
			}
		}
		
		return s;
	}
	
	/**
	 * Throws for a key that leads outside the conf folder; a key with no file yields an empty
	 * string.
	 */
	public String getPropertyReadFile(String key) throws Exception {
		File f = serFile(key);
		return getPropertyReadFile(f);
	}
	
	private String getPropertyReadFile(File f) throws Exception {
		String s = "";
		if(f.isFile()) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new FileInputStream(f));
				s = String.valueOf(ois.readObject());
			} finally {
				if(ois != null) {
					ois.close();
				}
			}
		}
		return s;
	}
}
