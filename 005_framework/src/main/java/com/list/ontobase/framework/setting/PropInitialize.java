package com.list.ontobase.framework.setting;

import com.list.ontobase.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * <p>시스템 기본 설정을 위한 초기화 하는 클래스이다.</p><p>시스템 홈 환경변수(key:{@link #KEY_ONTOBASE_HOME_DIR})를 기준으로
 * 하위 디렉토리 경로들을 설정한다.</p>OntoBase는 ONTOBASE_HOME_DIR 환경변수를 기반으로 동작한다. 
 * PropInitialize는 OntoBase의 환경설정에 기반을 두는 기본 초기화 작업만을 한다.
 */
public class PropInitialize
{

	/**
	 * Ontobase 의 홈 디렉토리에 대한 키 값이다 
	 */
	public final static String KEY_ONTOBASE_HOME_DIR = "ONTOBASE_HOME_DIR";
	/**
	 * Log 파일을 위한 디렉토리를 가르키는 키 값
	 */
	public final static String KEY_ONTOBASE_LOG_HOME_DIR = "ONTOBASE_LOG_HOME_DIR";
	/**
	 * Setting 파일을 위한 디렉토리를 가르키는 키 값
	 */
	public final static String KEY_ONTOBASE_SETTING_HOME_DIR = "ONTOBASE_SETTING_HOME_DIR";
	/**
	 * License 파일을 위한 디렉토리를 가르키는 키 값
	 */
	public final static String KEY_ONTOBASE_LICENCE_HOME_DIR = "ONTOBASE_LICENCE_HOME_DIR";
	/**
	 * Store 영역을 위한 디렉토리를 가르키는 키 값
	 */
	public final static String KEY_ONTOBASE_STORE_HOME_DIR = "ONTOBASE_STORE_HOME_DIR";
	/**
	 * 임시 DB 서버 디렉토리에 대한 키 값 입니다.
	 */
	public final static String KEY_ONTOBASE_DB_HOME_DIR = "ONTOBASE_DB_HOME_DIR";
	/**
	 * Sample 파일을 위한 디렉토리를 가르키는 키 값
	 */
	public final static String KEY_ONTOBASE_SAMPLE_HOME_DIR = "ONTOBASE_SAMPLE_HOME_DIR";
	/**
	 * Script 파일을 위한 디렉토리를 가르키는 키 값
	 */
	public final static String KEY_ONTOBASE_SCRIPT_HOME_DIR = "ONTOBASE_SCRIPT_HOME_DIR";
	/**
	 * Template 파일을 위한 디렉토리를 가르키는 키 값
	 */
	public final static String KEY_ONTOBASE_TEMPLATE_HOME_DIR = "ONTOBASE_TEMPLATE_HOME_DIR";

	/**
	 * <p>Ontobase Server의 실제 네트웍 IP Address (현재값)</p>
	 * 그러므로, 해당 값은 Local Loop-back ip주소가 아닌 실제 네트워크 주소를 가져야함.
	 */
	public static String SERVER_IP_ADDRESS;

	/*ONTOBASE_HOME_DIR값 설정은 시스템 함수 call로 java수행시 -D속성값을 준다.*/
	static
	{
		//시스템 환경변수에서 값을 읽어들였다면, 아래의 property에 다시한번더 값을 담아준다.
		System.setProperty(KEY_ONTOBASE_LOG_HOME_DIR, System.getProperty(KEY_ONTOBASE_HOME_DIR) + "/log/");// 시스템 기동에 필요한 파일을 구성.
		// Every directory is ONTOBASE_HOME_DIR plus a suffix. If -DONTOBASE_HOME_DIR is unset, the
		// paths begin with "null", for example "null/setting/".
		System.setProperty(KEY_ONTOBASE_SETTING_HOME_DIR, System.getProperty(KEY_ONTOBASE_HOME_DIR) + "/setting/");// 시스템 설정 파일들이 있는 위치.
		System.setProperty(KEY_ONTOBASE_STORE_HOME_DIR, System.getProperty(KEY_ONTOBASE_HOME_DIR) + "/store/");// 시스템 저장 파일들이 있는 위치.
		System.setProperty(KEY_ONTOBASE_LICENCE_HOME_DIR, System.getProperty(KEY_ONTOBASE_HOME_DIR) + "/license/");// 시스템 라이센스에 필요한 인증 파일들이 있는 위치.
		System.setProperty(KEY_ONTOBASE_SAMPLE_HOME_DIR, System.getProperty(KEY_ONTOBASE_HOME_DIR) + "/sample/");// 사용자에게 제공하는 sample들이 있는 위치.
		System.setProperty(KEY_ONTOBASE_SCRIPT_HOME_DIR, System.getProperty(KEY_ONTOBASE_HOME_DIR) + "/bin/");// 시스템 구동에 필요한 스크립트파일들이 있는 위치.
		System.setProperty(KEY_ONTOBASE_TEMPLATE_HOME_DIR, System.getProperty(KEY_ONTOBASE_HOME_DIR) + "/template/");// 시스템에서 지원하는 template파일들이 있는 위치.

		try
		{
			// Failing to resolve the address or the home path ends the JVM with exit code -1.
			SERVER_IP_ADDRESS = setupNetwork().getHostAddress();
			System.out.println();
			// getCanonicalPath resolves the home directory, which can throw IOException and
			// triggers the exit below.
			System.out.println("▣  OntoBase2.0 HOME DIR : " + new File(System.getProperty(KEY_ONTOBASE_HOME_DIR)).getCanonicalPath());
			System.out.println();
		} catch (SocketException e)
		{
			e.printStackTrace();
			System.exit(-1);//비 정상 종료
		} catch (UnknownHostException e)
		{
			e.printStackTrace();
			System.exit(-1);//비 정상 종료
		} catch (IOException e)
		{
			e.printStackTrace();
			System.exit(-1);//비 정상 종료
		}
	}

	/**
	 * <p>서버의 IP Address를 설정하는 함수. 각 네트워크 인터페이스의 첫 번째 site local 주소를 사용한다.</p>
	 * 
	 * @return {@link InetAddress}
	 * @throws SocketException
	 * @throws UnknownHostException
	 */
	private static InetAddress setupNetwork() throws SocketException, UnknownHostException
	{
		// The local host address is the fallback when no interface has a site-local address.
		InetAddress serverIP = InetAddress.getLocalHost();
		for (Enumeration<NetworkInterface> ne = NetworkInterface.getNetworkInterfaces(); ne.hasMoreElements();)
		{
			NetworkInterface ni = (NetworkInterface) ne.nextElement();

			for (Enumeration<InetAddress> inets = ni.getInetAddresses(); inets.hasMoreElements();)
			{
				InetAddress iaddr = (InetAddress) inets.nextElement();
				// get only site local address
				if (iaddr.isSiteLocalAddress())
				{
					// The break leaves only the inner loop, so the site-local address of the last
					// interface that has one wins.
					serverIP = iaddr;
					break;
				}
			}
		}

		return serverIP;
	}

	/**
	 * 초기 로딩시 수행되어야 하는 디렉토리를 만들어주는 역활을 하는 생성자이다.
	 */
	private PropInitialize()
	{
		//make sure make a directory.
		makeDir(System.getProperty(KEY_ONTOBASE_LOG_HOME_DIR));
		// Only the log and store directories are created here; the others must already exist.
		makeDir(System.getProperty(KEY_ONTOBASE_STORE_HOME_DIR));
	}
	private static void makeDir(String path)
	{
		FileUtil.mkdirs(path);
	}

	private static PropInitialize instance;
	/**
	 * This block is declared after the block above, so it runs after the directory properties are
	 * set; the constructor depends on them.
	 */
	static
	{
		instance = new PropInitialize();
	}

	/**
	 * 싱글톤 인스턴스를 반환한다.
	 * 
	 * @return instance
	 */
	public static PropInitialize getInstance()
	{
		return instance;
	}

	/**
	 * <p>Data insert path to jar connection environment
	 * @param serviceName
	 * @param storeName
	 * @return insert path
	 */
	public String getDocInsertPath(String serviceName, String storeName)
	{
		// The store home ends with "/", so for svc and st this gives
		// ".../store/svc/st/doc/insert/".
		return System.getProperty(PropInitialize.KEY_ONTOBASE_STORE_HOME_DIR) + serviceName + "/" + storeName + "/" + "doc/insert/";
	}
}
