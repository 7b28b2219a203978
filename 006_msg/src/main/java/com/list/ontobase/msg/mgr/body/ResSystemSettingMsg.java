/*
 * Transfers a SystemSetting as one ArrayData in slot 0 holding seventeen frames and restores it
 * with setters by index. Most frames are strings; positions 3, 4, 6 and 16 are IntData, and
 * positions 10 and 15 are BooleanData. getSystemSetting casts each index to the type the
 * constructor wrote there, so any change to the frame order has to be made in both places.
 */
package com.list.ontobase.msg.mgr.body;

import com.list.ontobase.msg.message.AbsDataFrame;
import com.list.ontobase.msg.message.MessageBody;
import com.list.ontobase.msg.message.primitive.ArrayData;
import com.list.ontobase.msg.message.primitive.BooleanData;
import com.list.ontobase.msg.message.primitive.IntData;
import com.list.ontobase.msg.message.primitive.StringData;
import com.list.ontobase.msg.setting.SystemSetting;

public class ResSystemSettingMsg extends MessageBody{

	public ResSystemSettingMsg(){

	}

	public ResSystemSettingMsg(SystemSetting setting) {
		super(1);
		// The array order defines the index each setter reads in getSystemSetting, for example the
		// database port at 6 and the log retention days at 16.
		AbsDataFrame data[] = {
				setStringData(setting.getServerAlias()),
				setStringData(setting.getSystemLogLevel()),
				setStringData(setting.getServiceLogLevel()),
				new IntData(setting.getThreadPoolSize()),
				new IntData(setting.getThreadPoolMaxSize()),
				setStringData(setting.getDbConnectionIP()),
				new IntData(setting.getDbPort()),
				setStringData(setting.getDbConnectionName()),
				setStringData(setting.getDbUserName()),
				setStringData(setting.getDbPwd()),
				new BooleanData(setting.isEmailAlarmUsage()),
				setStringData(setting.getSmtpAddress()),
				setStringData(setting.getReceiveEmailAddress()),
				setStringData(setting.getSmtpUserName()),
				setStringData(setting.getSmptPwd()),
				new BooleanData(setting.isMainMode()),
				new IntData(setting.getRemainDayLog())
		};
		set(0, new ArrayData(data));
	}

	public SystemSetting getSystemSetting() {
		SystemSetting setting = null;
		AbsDataFrame[] data = ((ArrayData)get(0)).getValue();
		// Starts from an empty SystemSetting and fills every transferred field through setters,
		// since the layout here has no matching constructor.
		setting = new SystemSetting();
		setting.setServerAlias(getString(data[0]));
		setting.setSystemLogLevel(getString(data[1]));
		setting.setServiceLogLevel(getString(data[2]));
		setting.setThreadPoolSize(getInt(data[3]));
		setting.setThreadPoolMaxSize(getInt(data[4]));
		setting.setDbConnectionIP(getString(data[5]));
		setting.setDbPort(getInt(data[6]));
		setting.setDbConnectionName(getString(data[7]));
		setting.setDbUserName(getString(data[8]));
		setting.setDbPwd(getString(data[9]));
		// Reads the email alarm flag with a direct cast, which behaves the same as getBoolean.
		setting.setEmailAlarmUsage(((BooleanData)data[10]).getValue());
		setting.setSmtpAddress(getString(data[11]));
		setting.setReceiveEmailAddress(getString(data[12]));
		setting.setSmtpUserName(getString(data[13]));
		setting.setSmptPwd(getString(data[14]));
		setting.setMainMode(getBoolean(data[15]));
		setting.setRemainDayLog(getInt(data[16]));
		return setting;
	}


	@Override
	public AbsDataFrame getInstance() {
		return new ResSystemSettingMsg();
	}

	/**
	 * These helpers only cast or wrap a single frame. A cast throws ClassCastException when the
	 * frame at that index has another type.
	 */
	public String getString(AbsDataFrame data) {
		return ((StringData)data).getValue();
	}
	public boolean getBoolean(AbsDataFrame data) {
		return ((BooleanData)data).getValue();
	}
	public StringData setStringData(String value) {
		return new StringData(value);
	}
	public int getInt(AbsDataFrame data) {
		return ((IntData)data).getValue();
	}
	public IntData setIntData(int value) {
		return new IntData(value);
	}
}
