/*
 * Fetches topic activities and their videos from the server's control endpoints over HTTP POST and
 * turns the JSON replies into ExActivity and ExVideo beans. Four list methods each build a query
 * string from a page index held in TopicPanelContent plus fixed type and status filters, then
 * share getExActivityList for the request and parsing. getVideosByActivityId instead sends
 * caller-supplied form pairs and fills only the video list of a new bean. Every request is passed
 * to ExceptionBusiness.recordOperation whether or not it succeeded, and failures are handed to
 * commitException instead of being thrown.
 */
package com.bellaro.axf.customer.bl;

import com.bellaro.axf.common.bl.ExceptionBusiness;
import com.bellaro.axf.common.util.ViewContent;
import com.bellaro.axf.customer.entity.ExActivity;
import com.bellaro.axf.customer.entity.ExVideo;
import com.bellaro.axf.customer.util.TopicPanelContent;
import com.bellaro.axf.net.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopicPanelBL {
	
	/**
	 * Sends the request, reads the body as a JSON array and maps each element field by field into
	 * an ExActivity. The caller gets whatever was parsed before any failure, so an empty list can
	 * mean either no activities or an error.
	 */
	public static ArrayList<ExActivity> getExActivityList(String con){
		ArrayList<ExActivity> result = new ArrayList<ExActivity>();
		try {
			HttpClient client = HttpUtil.getClient(false);
			// The condition string goes straight onto the path with no encoding, so callers must
			// supply it already starting with "?" and escaped.
			HttpPost post = new HttpPost(ViewContent.http+"/control/testActivity"+con);
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			String personstr = EntityUtils.toString(resEntity);
			JSONArray json = new JSONArray(personstr);	
			for(int index=0;index<json.length();index++){
				JSONObject obj =  json.getJSONObject(index);
				ExActivity ea=new ExActivity();
				ea.setActivityId( obj.getString("activityId") );
				ea.setActivityName( obj.getString("activityName") );
				ea.setActivityStatusId( obj.getString("activityStatusId") );
				ea.setActivityTypeId( obj.getString("activityTypeId") );
				ea.setConclusion( obj.getString("conclusion") );
				ea.setCreatedTime( obj.getString("createdTime") );
				// The server field read here is "description1", not "description".
				ea.setDescription( obj.getString("description1") );
				// A JSON null date becomes an empty string so the bean never holds the text of a
				// null value for these two dates.
				if(obj.isNull("fromDate")){
					ea.setFromDate("");
				}else{
					ea.setFromDate( obj.getString("fromDate") );
				}
				ea.setPhoneImagePath(obj.getString("phoneImagePath"));
				if(obj.isNull("thruDate")){
					ea.setThruDate("");
				}else{
					ea.setThruDate(obj.getString("thruDate"));
				}
				// getInt throws if the count is missing or not numeric, which stops the loop and
				// keeps only the activities added so far.
				ea.setVideoIdCount(obj.getInt("videoIdCount"));
				ea.setWebPageImagePath(obj.getString("webPageImagePath"));
				result.add(ea);
			}
		} catch (Exception e) {
			// Logged rather than rethrown, so callers always receive a list.
			ExceptionBusiness.commitException(e);
		}finally{
			ExceptionBusiness.recordOperation(ViewContent.http+"/control/testActivity"+con);
		}
		return result;
	}
	
	/**
	 * Currently running normal activities, for example
	 * "?VIEW_INDEX=2&activityTypeId=ACT_NORMAL&activityStatusId=ACT_INVOKE" when nowListIndex is
	 * 2.
	 */
	public static ArrayList<ExActivity> getNowExActivityList(){
		StringBuffer sbCon = new StringBuffer();
		sbCon.append("?VIEW_INDEX=").append(TopicPanelContent.nowListIndex);
		sbCon.append("&activityTypeId=").append("ACT_NORMAL");
		sbCon.append("&activityStatusId=").append("ACT_INVOKE");
		return getExActivityList(sbCon.toString());
	}
	
	/**
	 * Same normal type as the current list but with closed status, paged by hisListIndex.
	 */
	public static ArrayList<ExActivity> getHistoryExActivityList(){
		StringBuffer sbCon = new StringBuffer();
		sbCon.append("?VIEW_INDEX=").append(TopicPanelContent.hisListIndex);
		sbCon.append("&activityTypeId=").append("ACT_NORMAL");
		sbCon.append("&activityStatusId=").append("ACT_CLOSED");
	
		return getExActivityList(sbCon.toString());
	}
	
	/**
	 * Running activities of the special type, paged by helListIndex.
	 */
	public static ArrayList<ExActivity> getHealthExActivityList(){
		StringBuffer sbCon = new StringBuffer();
		sbCon.append("?VIEW_INDEX=").append(TopicPanelContent.helListIndex);
		sbCon.append("&activityTypeId=").append("ACT_SPECIAL");
		sbCon.append("&activityStatusId=").append("ACT_INVOKE");

		return getExActivityList(sbCon.toString());
	}
	/**
	 * Filters by the logged-in user's login id only, with no type or status filter.
	 */
	public static ArrayList<ExActivity> getMineExActivityList(){
		StringBuffer sbCon = new StringBuffer();
		sbCon.append("?VIEW_INDEX=").append(TopicPanelContent.mineListIndex);
		sbCon.append("&userLoginId=").append(ViewContent.username);

		return getExActivityList(sbCon.toString());
	}
	
	
	/**
	 * 通过活动id，获取活动下的视频
	 * @param nvps
	 * @return
	 */
	public static ExActivity getVideosByActivityId(List<NameValuePair> nvps){
		// Only the video list of this bean is filled; its other activity fields stay as the
		// constructor left them.
		ExActivity eaBean=new ExActivity();
		HttpClient client = HttpUtil.getClient(false);
		HttpPost post = new HttpPost(ViewContent.http+"/control/testActivityDetail");
		try {
		post.setEntity(new UrlEncodedFormEntity(nvps));
		HttpResponse response = client.execute(post);
		HttpEntity resEntity = response.getEntity();
		String personstr = EntityUtils.toString(resEntity);
		JSONObject obj = new JSONObject(personstr);
		JSONObject object=(JSONObject)obj.get("activityDetail");
		// The cast throws if resultList is missing or not an array, leaving the bean with no
		// videos.
		JSONArray videoList=(JSONArray)obj.get("resultList");
		
		for(int index=0;index<videoList.length();index++){ // 遍历出所以视频
			JSONObject jsonEV = videoList.getJSONObject(index);
			ExVideo ev =new ExVideo();
			ev.setActivityId(jsonEV.getString("activityId"));
			ev.setDescription(jsonEV.getString("description"));
			ev.setRecordingPerson(jsonEV.getString("recordingPerson"));
			// String.valueOf of the org.json null sentinel gives "null", so a JSON null count is
			// stored as "0"; otherwise the count is read as an int and kept as text.
			if("null".equals(String.valueOf(jsonEV.get("favourCount")))){
				ev.setFavourCount(0+"");
			}else{
				ev.setFavourCount(String.valueOf(jsonEV.getInt("favourCount")));
			}
			ev.setRecordingAddress(jsonEV.getString("recordingAddress"));
			// The age is stored with a fixed suffix appended for display, so it is no longer a
			// bare number.
			ev.setRecordingAge(jsonEV.getString("recordingAge")+"岁");
			ev.setUserLoginId(jsonEV.getString("userLoginId"));
			ev.setVideoCreateTime(jsonEV.getString("videoCreateTime"));
			ev.setVideoId(jsonEV.getString("videoId"));
			ev.setVideoPath(jsonEV.getString("videoPath"));
			ev.setVideoStatusId(jsonEV.getString("videoStatusId"));
			ev.setGender(jsonEV.getString("gender"));
			ev.setJob(jsonEV.getString("profession"));
			ev.setVideoImagePath(jsonEV.getString("videoImagePath"));
			if("null".equals(String.valueOf(jsonEV.get("commentCount")))){
				ev.setCommentCount(0+"");
			}else{
				ev.setCommentCount(String.valueOf((jsonEV.getInt("commentCount"))));
			}
			// Videos are added in server order, and a failure partway keeps those already added.
			eaBean.getVideoList().add(ev);
		}
		}catch (Exception e) {
			ExceptionBusiness.commitException(e);
		}finally{
			ExceptionBusiness.recordOperation(ViewContent.http+"/control/testActivityDetail");
		}
		return eaBean;
	}
	
	
}
