/*
 * Keeps a registry of clone servers, each an alias with an ip, a port and a manager port, in a
 * properties file under the ONTOBASE_SETTING_HOME_DIR system property. The constructor reads the
 * blank-separated alias.list key and builds the sorted in-memory map from the per-alias keys.
 * updateCloneProperty and removeCloneProperty change that map and the alias list, then call
 * changeProperty. changeProperty clears every property, rebuilds the keys from the map and
 * rewrites the file.
 */
package com.list.ontobase.framework.setting.bind;

import com.list.ontobase.framework.setting.PropUtil;
import com.list.ontobase.framework.util.StringUtil;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class CloneProp extends PropUtil {
	public CloneProp(String fileName) {
		// The directory value is joined directly to fileName, so it must end with a separator.
		super(System.getProperty("ONTOBASE_SETTING_HOME_DIR") + fileName);
		updateProperty();
	}

	/**
	 * Sorted by alias, so getCloneProperty() and the rewritten file list clones in alias order.
	 */
	SortedMap<String, CloneProperty> store = new TreeMap<String, CloneProperty>();

	private static final long serialVersionUID = 6630751743691616708L;
	
	/**
	 * Holds the alias list across changeProperty, whose clear() wipes alias.list before it is
	 * written back; both mutators set it before calling changeProperty.
	 */
	private String updateList;

	// ===============================prop file
	@Override
	public boolean changeProperty() {
		// Dropping every key first means a removed alias leaves no stale ip or port keys behind.
		super.clear();
		setAliasList(updateList);
		Set<Map.Entry<String, CloneProperty>> set = store.entrySet();
		Iterator<Map.Entry<String, CloneProperty>> iter = set.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, CloneProperty> entry = iter.next();
			String alias = entry.getKey();
			CloneProperty clone = entry.getValue();
			setIp(alias, clone.getIp());
			setPort(alias, clone.getPort() + "");
			setManagerPort(alias, clone.getManagerPort() + "");
		}

		try {
			synchronized (this) {
				// Writes through the inherited store with a fixed header and returns false only
				// when an IOException is raised.
				store(new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(getFileName()), "UTF-8")),
						"Available only in Main Server ");
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	// ===============================custom

	public String[] getAliasListArray() {
		// Splits alias.list with StringUtil.blankTokenizer; getAliasList trims the value first, so
		// a trailing space adds no entry.
		List<String> list = StringUtil.blankTokenizer(getAliasList());
		String[] result = new String[list.size()];
		for (int index = 0; index < result.length; index++) {
			result[index] = (String) list.get(index);
		}
		return result;
	}

	private void updateProperty() {
		String[] list = getAliasListArray();
		for (int index = 0; index < list.length; index++) {
			String alias = list[index];
			String ip = getIp(alias);
			String port = getPort(alias);
			String managerPort = getManagerPort(alias);

			// 9999 and 9995 are passed as the fallback arguments for the port and the manager
			// port.
			store.put(alias, new CloneProperty(alias, ip, StringUtil.parseInt(
					port, 9999), StringUtil.parseInt(managerPort, 9995)));
		}
	}

	public CloneProperty getCloneProperty(String alias) {
		return (CloneProperty) store.get(alias);
	}

	public void updateCloneProperty(String alias, CloneProperty clone) {
		if (!store.containsKey(alias)) {
			// An alias already in the map is only replaced, so it is never appended twice; the
			// first alias is added without a leading space.
			if ("".equals(getAliasList())) {
				setAliasList(alias);
			} else {
				setAliasList(getAliasList() + " " + alias);
			}
		}
		store.put(alias, clone);
		
		updateList = getAliasList();
		changeProperty();
		
	}

	public void removeCloneProperty(String alias) {
		String[] srcList = getAliasListArray();
		// Rebuilds the list without the alias, each kept entry followed by a space: removing "b"
		// from "a b c" gives "a c ". A missing alias leaves the list unchanged.
		String _alias = "";
		for (int index = 0; index < srcList.length; index++) {
			String _tmp = srcList[index];
			if (!_tmp.equals(alias))
				_alias += _tmp + " "; 
		}
		updateList = _alias;
		store.remove(alias);
		
		changeProperty();
	}

	public CloneProperty[] getCloneProperty() {
		Set<Map.Entry<String, CloneProperty>> set = store.entrySet();
		Iterator<Map.Entry<String, CloneProperty>> iter = set.iterator();
		CloneProperty[] result = new CloneProperty[set.size()];

		int cnt = 0;
		while (iter.hasNext()) {
			Map.Entry<String, CloneProperty> entry = iter.next();
			result[cnt++] = entry.getValue();
		}
		
		return result;
	}

	/**
	 * Returns true when the alias is unknown or the stored entry has a different ip. Because
	 * equals ignores ports, re-registering the same alias and ip with new ports returns false.
	 */
	public boolean availableRegister(CloneProperty info) {
		CloneProperty exist = getCloneProperty(info.getAlias());

		if (exist == null)
			return true;

		return !info.equals(exist);
	}

	// ============================== Set / Get

	private String getAliasList() {
		// Trimmed so a list built by removeCloneProperty, which keeps a trailing space, reads back
		// cleanly.
		return getProperty("alias.list").trim();
	}

	private void setAliasList(String value) {
		setProperty("alias.list", value);
	}

	private void setIp(String alias, String value) {
		setProperty(alias + ".ip", value);
	}

	private String getIp(String alias) {
		return getProperty(alias + ".ip");
	}

	private void setPort(String alias, String value) {
		setProperty(alias + ".port", value);
	}

	private String getPort(String alias) {
		return getProperty(alias + ".port");
	}

	private void setManagerPort(String alias, String value) {
		setProperty(alias + ".manager.port", value);
	}

	private String getManagerPort(String alias) {
		return getProperty(alias + ".manager.port");
	}

}
