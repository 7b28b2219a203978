/*
 * Holds a license name and serial in a properties file under the ONTOBASE_LICENCE_HOME_DIR system
 * property. The constructor caches both trimmed values in fields. Each setter updates the field
 * and the property together, and changeProperty writes the file.
 */
package com.list.ontobase.framework.setting.bind;

import com.list.ontobase.framework.setting.PropUtil;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class LicenseProp extends PropUtil {

	private static final long serialVersionUID = 9061754587318275117L;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		setProperty("name", name);
	}

	/**
	 * Returns the cached serial, which comes from the "serial" key.
	 */
	public String getKey() {
		return serial;
	}

	public void setKey(String key) {
		this.serial = key;
		setProperty("serial", key);
	}

	private String name;
	private String serial;

	public LicenseProp(String fileName) {
		super(System.getProperty("ONTOBASE_LICENCE_HOME_DIR") + fileName);
		updateProperty();
	}

	private void updateProperty() {
		// A missing key reads as the empty-string default, so trim never sees null here.
		name = getProperty("name", "").trim();
		serial = getProperty("serial", "").trim();
	}

	public boolean changeProperty() {
		try {
			synchronized (this) {
				store(new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(getFileName()), "UTF-8")),
						"server license info updated.");
			}

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

}
