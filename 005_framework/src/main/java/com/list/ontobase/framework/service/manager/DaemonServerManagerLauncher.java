/*
 * Entry point for daemon mode. main takes the home directory as its single argument, loads
 * properties, and will not start unless the license file exists and its key passes ValidationKey.
 * It then creates a DaemonServerManager, registers a JVM shutdown hook through the constructor,
 * and starts the services. When forceExit is true, the hook first stops the network server if it
 * is running, then stops the server manager, printing a message after each success.
 */
package com.list.ontobase.framework.service.manager;

import com.list.ontobase.framework.common.OntoThread;
import com.list.ontobase.framework.network.NetworkManager;
import com.list.ontobase.framework.service.manager.server.frwk.ServerManager;
import com.list.ontobase.framework.setting.PropInitialize;
import com.list.ontobase.framework.setting.PropManager;
import com.list.ontobase.framework.setting.bind.LicenseProp;
import com.list.ontobase.framework.util.ResourceBundleUtil;
import com.list.ontobase.msg.common.OntoException;

import java.io.File;
import java.net.UnknownHostException;

import kr.co.topquadrant.common.auth.ValidationKey;
import kr.co.topquadrant.common.util.ProductID;

public class DaemonServerManagerLauncher {

	public DaemonServerManagerLauncher() {
		this.readyFinallyExit();
	}

	/**
	 * Read by the shutdown hook; setting it to false makes the hook skip all cleanup.
	 */
	public static boolean forceExit = true;
	/**
	 * Shared with the shutdown hook, which stops the manager only when this field is non-null.
	 */
	public static ServerManager iServerManager = null;

	public static void main(String[] args) throws Exception {

		// Any argument count other than one exits with status -1 before any properties are loaded.
		if (args.length == 1) {
			System.setProperty("ONTOBASE_HOME_DIR", args[0]);
		} else {
			System.exit(-1);
		}
		PropInitialize.getInstance();
		// license check
		LicenseProp lp = PropManager.getInstance().getLicenseProp();
		// The license file name must name an existing regular file; a directory or a missing path
		// prints the not-found message and returns without starting anything.
		File confDir = new File(lp.getFileName());
		if (!confDir.isFile()) {
			printNofFountFile();
			return;
		}
		String key = lp.getKey();
		ValidationKey vk = new ValidationKey(ProductID.ONTOBASE);
		if (!vk.validation(key)) {
			printInCorrectKey();
			return;
		}

		iServerManager = new DaemonServerManager();
		// Created only so its constructor registers the shutdown hook, and this happens only after
		// the license check passes.
		new DaemonServerManagerLauncher();
		try {
			iServerManager.startComponentService();
		} catch (OntoException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	private void readyFinallyExit() {

		Runtime.getRuntime().addShutdownHook(new OntoThread() {

			@Override
			public void runThread() throws OntoException {
				if (!DaemonServerManagerLauncher.forceExit) {
					return;
				}
				System.out.println(ResourceBundleUtil.getMsg(12109));

				if (NetworkManager.isNetworkServerRunning()) {
					try {
						NetworkManager.getInstance().stopComponentService();
						System.out.println(ResourceBundleUtil.getMsg(12104));
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (OntoException e) {
						e.printStackTrace();
					}
				}

				if (DaemonServerManagerLauncher.iServerManager != null) {
					try {
						DaemonServerManagerLauncher.iServerManager.stopComponentService();
						System.out.println(ResourceBundleUtil.getMsg(12105));
					} catch (OntoException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void stopThread() throws OntoException {

			}
		});
	}

	private static void printNofFountFile() {
		System.out.println("[오류] - 인증키 파일을 찾을수 없습니다.");
		System.out.println("\tlicence 디렉토리에서 authentication.txt 파일을 찾을 수 없습니다. ");
		System.out.println("\tExample Vendor Inc. 로 문의 해주세요.");
	}

	private static void printInCorrectKey() {
		System.out.println("[오류] - 잘못된 인증키 입니다.");
		System.out.println("\tlicence 디렉토리에서 authentication.txt 파일에 인증키를 입력해 주세요.");
		System.out.println("\tExample Vendor Inc. 로 문의 해주세요.");
	}
}
