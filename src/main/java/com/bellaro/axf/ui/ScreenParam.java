/*
 * Carries string key-value parameters between screens as one serializable object, starting with an
 * empty map.
 */
package com.bellaro.axf.ui;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 屏幕跳转参数类.
 */
public class ScreenParam implements Serializable {
	private static final long serialVersionUID = -5068814796552806084L;
    
    public Map<String, String> param = new HashMap<String, String>();
    
}
