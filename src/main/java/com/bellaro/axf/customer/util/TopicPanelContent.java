/*
 * Static state shared by the topic screens: four activity lists and a video list that the adapters
 * read directly, and one page index per activity list. TopicScrollListener increments a page index
 * when its list is scrolled to the bottom. The four flag strings tell the lists apart.
 */
package com.bellaro.axf.customer.util;

import com.bellaro.axf.customer.entity.ExActivity;
import com.bellaro.axf.customer.entity.ExVideo;

import java.util.ArrayList;
import java.util.List;

public class TopicPanelContent {

	public static int nowListIndex = 0;

	public static int hisListIndex = 0;

	public static int helListIndex = 0;

	public static int mineListIndex = 0;

	public static String NOW = "NOW";

	public static String HIS = "HIS";

	public static String HEL = "HEL";

	public static String MIN = "MIN";

	public static List<ExActivity> nowList = new ArrayList<ExActivity>();

	public static List<ExActivity> hisList = new ArrayList<ExActivity>();

	public static List<ExActivity> helList = new ArrayList<ExActivity>();

	public static List<ExActivity> mineList = new ArrayList<ExActivity>();

	public static List<ExVideo> videoList = new ArrayList<ExVideo>();
}
