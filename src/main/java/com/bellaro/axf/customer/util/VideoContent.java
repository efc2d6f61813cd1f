/*
 * Static holder shared by the video screens: the comment list read by CommentListAdapter, the
 * local video files and row views used by VideoListAdapter, the file chosen for upload, image
 * paths keyed by row position, and paging counters. Being static, the values last for the life of
 * the process rather than for one screen.
 */
package com.bellaro.axf.customer.util;

import android.graphics.Bitmap;
import android.view.View;

import com.bellaro.axf.customer.entity.ExVideoComment;
import com.bellaro.axf.customer.entity.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoContent {
	
	/**
	 * 视频评论列表
	 */
	public static ArrayList<ExVideoComment> videoCommentlist = new ArrayList<ExVideoComment>();
	/**
	 * 上传文件集合
	 */
	public static Map<String, File> videoMap = new HashMap<String, File>();
	/**
	 * 上传文件
	 */
	public static ArrayList<Video> videoList = new ArrayList<Video>();
	/**
	 * 上传文件视图
	 */
	public static Map<String, View> viewMap = new HashMap<String, View>();
	/**
	 * 用户视频文件前缀
	 */
	public static String fileTitle = "A";
	
	public static int commentIndex = 0;
	
	public static int commentPageSize = 5;
	
	public static int commentSize = 0;
	
	public static int videoIndex = 0;
	
	public static int videoPageSize = 1;
	
	public static int videoSize = 0;
	
	/**
	 * 图片路径
	 */
	public static Map<String, String> imageMap = new HashMap<String, String>();
	/**
	 * 图片
	 */
	public static Map<String, Bitmap> bitMap = new HashMap<String, Bitmap>();
}
