package com.bellaro.axf.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面管理类.
 * 
 *
 */
public class ScreenUtil {
	/**
	 * 屏幕宽.
	 */
	public static int screenWidth = 0; 
	
	/**
	 * 屏幕高.
	 */
	public static int screenHeight = 0;

	/**
	 * Used as a stack: the last element is the top. Static, so it is shared by all callers and not
	 * synchronized.
	 */
	private static List<Screen> screenList = new ArrayList<Screen>();
	
	/**
	 * 从页面堆栈中获取.
	 * @param isDelete 是否删除
	 * @return 页面
	 */
	public static Screen getScreen(boolean isDelete){
		Screen screen = null;
		// An empty stack yields null instead of throwing, whether or not removal was asked for.
		if(screenList.size()>0){
			if(isDelete){
				// 删除栈顶的页面
				screen = screenList.remove(screenList.size()-1);
			}else{
				// 只是获取,不删除
				screen = screenList.get(screenList.size()-1);
			}
		}
		return screen;
	}

	/**
	 * 加入到页面堆栈.
	 * @param screen 页面.
	 */
	public static void setScreen(Screen screen){
		screenList.add(screen);
	}

}
