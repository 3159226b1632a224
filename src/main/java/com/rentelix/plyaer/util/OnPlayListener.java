package com.rentelix.plyaer.util;

/**
 * 播放监听接口
 * <p/>
 * 使用者需要继承这个类，重新响应各个方法
 *
 */
public interface OnPlayListener {

    /**
     * 播放
     */
    public void onStart();

    /**
     * 停止播放
     */
    public void onStop();

    /**
     * 释放资源
     */
    public void onReleaseAll();

    /**
     * 播放异常时执行
     *
     * @param iError ErrorType.OPENFAILED 打开失败 ErrorType.READFAILED 读取失败
     */
    public void onError(int iError);

    /**
     * 传输正常时的调用
     */
    public void isOnPlaying(boolean nState);
}
