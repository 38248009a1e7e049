/*
 * Holds an update-check answer: an update flag, the last version that must be force-updated, and a
 * nested NewApp with the newest version number, release notes and APK download address. Every
 * field is read-only.
 */
package com.milavo.smallbusiness.dto;

/**
 * 版本检查结果
 */
public class VersionInfo {
	/** 有新版本时为 yes（是否强制由 lastNeedenForceAppVersion 判断） */
	private String update;
	/** 最后一个需要强制更新的版本 */
	private String lastNeedenForceAppVersion;
	/** 最新版本 */
	private NewApp newApp;

	public String getUpdate() {
		return update;
	}

	public String getLastNeedenForceAppVersion() {
		return lastNeedenForceAppVersion;
	}

	public NewApp getNewApp() {
		return newApp;
	}

	public static class NewApp {
		/** 版本号 */
		private String num;
		/** 更新内容 */
		private String remark;
		/** 下载地址 */
		private String apkAddress;

		public String getNum() {
			return num;
		}

		public String getRemark() {
			return remark;
		}

		public String getApkAddress() {
			return apkAddress;
		}
	}
}
