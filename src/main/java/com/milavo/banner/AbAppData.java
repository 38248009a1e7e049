/*
 * Global mutable static settings: debug flag, monitor switch, log start time.
 */
package com.milavo.banner;

/**
 * 应用数据配置.
 * 
 */
public class AbAppData {

	public static boolean DEBUG = false;
	
    // 监控开关
    public static boolean mMonitorOpened = false;

    // 启动日志时间 (毫秒)
    public static long startLogTimeInMillis = 0;
}
