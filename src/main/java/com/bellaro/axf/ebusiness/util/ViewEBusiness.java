package com.bellaro.axf.ebusiness.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * State shared by the shop lists: the search key typed in the shop screen and the products whose
 * images are still to be loaded.
 */
public class ViewEBusiness {

	/** 搜索关键字 */
	public static String searchKey = "";

	/** 待加载图片的商品 */
	public static Map<String, Object> productListLasy = new LinkedHashMap<String, Object>();
}
