/*
 * Sends video-related writes and reads to the server's control endpoints: uploading a recorded
 * video with a generated thumbnail, registering a favour, posting a comment and fetching a page of
 * comments. Each method builds a POST carrying the credentials and token from ViewContent, parses
 * the JSON reply and copies the server-assigned id or count back onto the bean it was given.
 * Outcome fields are written in finally blocks, so a failed request leaves an empty string there
 * rather than an exception. Comment paging and the running comment count live in VideoContent,
 * shared with callers.
 */
package com.bellaro.axf.customer.bl;

import android.graphics.Bitmap;

import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.customer.entity.ExVideo;
import com.bellaro.axf.customer.entity.ExVideoComment;
import com.bellaro.axf.customer.util.VideoContent;
import com.bellaro.axf.media.MediaUtils;
import com.bellaro.axf.net.HttpUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoBL {
	
	/**
	 * 新增视频数据
	 * @param ev
	 * @param video
	 * @return
	 */
	public static ExVideo insertVideo(ExVideo ev,File video){
		HttpClient client = HttpUtil.getClient(false);
		StringBuffer url=new StringBuffer();
		url.append(ViewContent.http);
		url.append("/control/testCreateVideo");
		// Stays empty unless the reply carries a videoId, so an empty id on the returned bean
		// signals a failed upload.
		String videoId="";
		try {
			HttpPost post = new HttpPost(url.toString());
			// Multipart is needed because the body carries two files alongside the text fields;
			// each text part is encoded as UTF-8 so non-ASCII person, address or description text
			// arrives intact.
			MultipartEntity mpEntity = new MultipartEntity();
			mpEntity.addPart("USERNAME", new StringBody(ViewContent.username,Charset.forName("UTF-8")));
			mpEntity.addPart("PASSWORD",  new StringBody(ViewContent.password,Charset.forName("UTF-8")));
			mpEntity.addPart("token",  new StringBody(ViewContent.token,Charset.forName("UTF-8")));
			mpEntity.addPart("recordingPerson", new StringBody(ev.getRecordingPerson(),Charset.forName("UTF-8")));
			mpEntity.addPart("recordingAge", new StringBody(ev.getRecordingAge(),Charset.forName("UTF-8")));
			mpEntity.addPart("gender", new StringBody(ev.getGender(),Charset.forName("UTF-8")));
			mpEntity.addPart("recordingAddress", new StringBody(ev.getRecordingAddress(),Charset.forName("UTF-8")));
			mpEntity.addPart("profession",new StringBody(ev.getJob(),Charset.forName("UTF-8")));
			mpEntity.addPart("description",  new StringBody(ev.getDescription(),Charset.forName("UTF-8")));
			mpEntity.addPart("activityId", new StringBody(ev.getActivityId(),Charset.forName("UTF-8")));
			mpEntity.addPart("userLoginId",new StringBody(ViewContent.username,Charset.forName("UTF-8")));
			// Every new upload is sent with the fixed VDO_VERIFYING status.
			mpEntity.addPart("videoStatusId", new StringBody("VDO_VERIFYING",Charset.forName("UTF-8")));
			mpEntity.addPart("uploadVideoFile", new FileBody(video));
			
			// A 100 by 75 thumbnail is made from the local video and saved as img.png in the
			// video's own folder, so every upload from one folder uses the same image path.
			Bitmap bitmap =MediaUtils.createVideoThumbnailLocal(video.getAbsolutePath(),100,75);
			File img =MediaUtils.getPngByBitmap(bitmap,video.getParentFile().getAbsolutePath()+"/img.png");
			mpEntity.addPart("uploadVideoImage", new FileBody(img));
			
			post.setEntity(mpEntity);
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			String personstr = EntityUtils.toString(resEntity);
			JSONObject obj = new JSONObject(personstr);
			// Cleared only after a reply has been parsed; if the request fails earlier, the bean
			// keeps any message from a previous call.
			ev.setErrorMessage("");
			if(!obj.isNull("videoId")){
				videoId=obj.getString("videoId");
			}else{
				// Only the first message from the server's error list is kept.
				if(!obj.isNull("_ERROR_MESSAGE_LIST_")){
					ev.setErrorMessage(obj.getJSONArray("_ERROR_MESSAGE_LIST_").get(0).toString());
				}
			}
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}finally{
			// Runs even on failure, so the bean's id is overwritten with the empty default when no
			// id came back.
			ev.setVideoId(videoId);
			ExceptionBusiness.recordOperation(ViewContent.http+"/control/testCreateVideo");
		}
		return ev;
	}
	
	/**
	 * 视频点赞
	 * @param ev
	 * @return
	 */
	public static ExVideo favourcountCommit(ExVideo ev){
		// Posts the favour as form fields and stores the server's returned total on the bean.
		HttpClient client = HttpUtil.getClient(false);
		StringBuffer url=new StringBuffer();
		url.append(ViewContent.http);
		url.append("/control/createFavourDetail");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("USERNAME", ViewContent.username));
		nvps.add(new BasicNameValuePair("PASSWORD", ViewContent.password));
		nvps.add(new BasicNameValuePair("token", ViewContent.token));
		nvps.add(new BasicNameValuePair("videoId", ev.getVideoId()));
		nvps.add(new BasicNameValuePair("activityId", ev.getActivityId()));
		nvps.add(new BasicNameValuePair("favourUserLoginId", ViewContent.username));
		HttpPost post = new HttpPost(url.toString());
		String favourCount="";
		try {
			post.setEntity(new UrlEncodedFormEntity(nvps));
			HttpResponse response=client.execute(post);
			 HttpEntity resEntity = response.getEntity();
			String personstr = EntityUtils.toString(resEntity);
			JSONObject obj = new JSONObject(personstr);
			// The reply must contain favourCount; otherwise the exception leaves the count empty.
			favourCount= obj.getString("favourCount");
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}finally{
			
			// Overwrites the bean's previous count, so a failed request turns a valid count into
			// an empty string.
			ev.setFavourCount(favourCount);
			ExceptionBusiness.recordOperation(ViewContent.http+"/control/createFavourDetail");
		}
		return ev;
	}
	
	/**
	 * 留言添加
	 * @param comment
	 */
	public static ExVideoComment insertComment(ExVideoComment comment){
		HttpClient client = HttpUtil.getClient(false);
		// These client parameters all request UTF-8 for the comment request.
		client.getParams().setParameter("http.protocol.content-charset",HTTP.UTF_8);
		client.getParams().setParameter(HTTP.CONTENT_ENCODING,HTTP.UTF_8);
		client.getParams().setParameter(HTTP.CHARSET_PARAM, HTTP.UTF_8);
		client.getParams().setParameter(HTTP.US_ASCII, HTTP.UTF_8);
		StringBuffer url=new StringBuffer();
		url.append(ViewContent.http);
		url.append("/control/testCreateVideoComment");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("USERNAME", ViewContent.username));
		nvps.add(new BasicNameValuePair("PASSWORD", ViewContent.password));
		nvps.add(new BasicNameValuePair("token", ViewContent.token));
		nvps.add(new BasicNameValuePair("videoId", comment.getVideoId()));
		nvps.add(new BasicNameValuePair("activityId", comment.getActivityId()));
		nvps.add(new BasicNameValuePair("commentUserLoginId", comment.getCommentUserLoginId()));
		nvps.add(new BasicNameValuePair("description", comment.getDescription()));
		HttpPost post = new HttpPost(url.toString());
		String commentId="";
		try {
			// UTF-8 is given to the form entity too, so comment text with non-ASCII characters is
			// encoded correctly in the body.
			post.setEntity(new UrlEncodedFormEntity(nvps,HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			String personstr = EntityUtils.toString(resEntity);
			JSONObject obj = new JSONObject(personstr);
			// The new id sits inside a nested storeVideoComment object in the reply.
			commentId = obj.getJSONObject("storeVideoComment").getString("commentId");
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}finally{
			// The shared comment count goes up by one even when the request failed, so it can run
			// ahead of the server's real count.
			VideoContent.commentSize+=1;
			comment.setCommentId(commentId);
			ExceptionBusiness.recordOperation(ViewContent.http+"/control/testCreateVideoComment");
		}
		return comment;
	}
	
	/**
	 * 获取视频评论列表
	 * @param videoId
	 * @return
	 */
	public static Map<String,Object> getVideoCommentList(String videoId){
		// Results go into a map: "fCount" holds the number of favour entries as an Integer and
		// "commonList" holds the parsed comments.
		Map<String,Object> resultMap=new HashMap<String, Object>();
		ArrayList<ExVideoComment> result=new ArrayList<ExVideoComment>();
		HttpClient client = HttpUtil.getClient(false);
		HttpPost post = new HttpPost(ViewContent.http+"/control/testActivityVideo");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("USERNAME", ViewContent.username));
		nvps.add(new BasicNameValuePair("PASSWORD", ViewContent.password));
		nvps.add(new BasicNameValuePair("token", ViewContent.token));
		nvps.add(new BasicNameValuePair("videoId", videoId)); 
		// Page size and index come from VideoContent, so callers must set commentIndex before
		// calling to get the page they want.
		nvps.add(new BasicNameValuePair("VIEW_SIZE", String.valueOf(VideoContent.commentPageSize)));  
		nvps.add(new BasicNameValuePair("VIEW_INDEX", String.valueOf(VideoContent.commentIndex)));    
		nvps.add(new BasicNameValuePair("userLoginId", ViewContent.username));   
		
		try {
			post.setEntity(new UrlEncodedFormEntity(nvps));
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			String personstr = EntityUtils.toString(resEntity);
			JSONObject obj = new JSONObject(personstr);
			JSONArray commonList = (JSONArray) obj.get("listVideoComment");//评论
			JSONArray favourList = (JSONArray) obj.get("favourDetailList");//得到赞的人列表
			// The favour count is just the length of favourDetailList, for example 3 entries give
			// fCount 3; it is stored before the comments are parsed, so it survives a later
			// parsing failure.
			Integer l = favourList.length();
			resultMap.put("fCount", l);//获得赞的人数
			for(int index=0;index<commonList.length();index++){
				JSONObject jsonEV = commonList.getJSONObject(index);
				ExVideoComment evc=new ExVideoComment();
				evc.setCommentId(jsonEV.getString("commentId"));
				evc.setCommentTime(jsonEV.getString("commentTime"));
				evc.setCommentUserLoginId(jsonEV.getString("commentUserLoginId"));
				evc.setDescription(jsonEV.getString("description"));
				evc.setVideoId(jsonEV.getString("videoId"));
				result.add(evc);
			}
		} catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}finally{
			ExceptionBusiness.recordOperation(ViewContent.http+"/control/testActivityVideo");
		}
		// Put outside the try, so the key is always present, possibly with an empty list, while
		// "fCount" may be missing after an early failure.
		resultMap.put("commonList", result);
		return resultMap;
	}

}
