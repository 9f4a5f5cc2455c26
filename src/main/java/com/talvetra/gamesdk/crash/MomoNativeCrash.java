package com.talvetra.gamesdk.crash;

/**
 * native崩溃捕获，实现在libmdkCrashReport中。
 * 库由MomoCrashReport.loadNativeCrashLib加载（System.loadLibrary("mdkCrashReport")），之后才可调用initial。
 */
public class MomoNativeCrash {

    /**
     * 初始化native崩溃捕获
     *
     * @param logDir 崩溃日志目录
     */
    public native void initial(String logDir);
}
