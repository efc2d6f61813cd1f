package com.bellaro.axf.net;

/** 
* @ClassName: DownLoadManager 
* @Description: 文件下载管理器
*/
public class DownLoadManager {
}
