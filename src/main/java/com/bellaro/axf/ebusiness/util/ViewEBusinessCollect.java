package com.bellaro.axf.ebusiness.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.bellaro.axf.ebusiness.model.FavoritesListItemModel;

/**
 * The favourites whose images are still to be loaded, by product id.
 */
public class ViewEBusinessCollect {

	public static Map<String, FavoritesListItemModel> productListLasy = new LinkedHashMap<String, FavoritesListItemModel>();
}
