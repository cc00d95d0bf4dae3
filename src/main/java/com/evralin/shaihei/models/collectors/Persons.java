/*
 * Loads recommended users page by page, in one of two modes fixed by the constructor: popular
 * users, or users of a given school. doLoadRequest calls the matching web method with the
 * next-page URL kept from the previous reply. Both kinds of reply go through handleResult, which
 * checks for failures and service errors, records the total and next URL, and passes the parsed
 * users to the load callback. reloadItems clears the URL and total before delegating, so a reload
 * starts again from the first page.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.JsonWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;
import com.evralin.shaihei.models.School;
import com.evralin.xgvolleyex.WebCaller;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Persons extends BaseCollector<Person> implements Serializable{
	
	
	/**
	 * Total from the last parsed reply; reset to zero on reload.
	 */
	private int total;

	public static final int TYPE_PERSON_POPULAR=1;
	
	public static final int TYPE_PERSON_SCHOOL=2;
	
	
	/**热门*/
	public Persons(){
		currentType=TYPE_PERSON_POPULAR;
	}
	
	/**学校*/
	public Persons(School school) {
		currentType=TYPE_PERSON_SCHOOL;
		this.school=school;
	}

	public int getTotal() {
		return total;
	}

	private School school;
	
	/**
	 * Paging cursor: null requests the first page, and each reply replaces it with its data.next
	 * value.
	 */
	private String nextPageUrl;
	
	/**
	 * Holds either TYPE_PERSON_POPULAR or TYPE_PERSON_SCHOOL and is set only by the constructors.
	 */
	private int currentType;
	
	@Override
	public void reloadItems(final Context context,final OperationCallback callback) {
		nextPageUrl=null;
		total=0;
		super.reloadItems(context, callback);
	}
	
	@Override
	protected void doLoadRequest(Context context, final LoadFinishCallback callback) {
		// School mode needs a school; with none, no request is sent.
		if(currentType==TYPE_PERSON_SCHOOL){//所在学校的推荐用户
			if(school==null)
				return;
			new JsonWS(context).getUsersBySchool(school.getId(),nextPageUrl , new WebCaller.WebCallback() {
				
				@Override
				public void onWebCallFinish(boolean isSuccess, Object result) {
					handleResult(isSuccess,result,callback);
				}
			});
			
		}else if(currentType==TYPE_PERSON_POPULAR){//系统推荐
			new JsonWS(context).getPopularUsers(nextPageUrl, new WebCaller.WebCallback() {
				
				@Override
				public void onWebCallFinish(boolean isSuccess, Object result) {
					handleResult(isSuccess, result, callback);
				}
			});
		}
		
		
	}
	
	/**
	 * A failed call and a non-String result are reported the same way, as a web request failure
	 * with no more pages. After the service error check, org.json reads data.total, data.next,
	 * data.has_next and data.results, and any missing key throws and ends as a parse failure.
	 */
	final void handleResult(boolean isSuccess,Object result,final LoadFinishCallback callback){
		if(!isSuccess){
			callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null, false);
			return;
		}
		if(!(result instanceof String)){
			callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null, false);
			return;
		}
		String data=(String) result;
		ShaiHeiWebResult errorResult=JsonParser.fromJsonType(data, new TypeToken<ShaiHeiWebResult>(){});
		if(errorResult.getErrorDescript()!=null){
			callback.onLoadFinish(errorResult.getErrorDescript(), null, false);
			return;
		}
		
		try {
			final JSONObject obj=new JSONObject(data);
			final JSONObject dataObj=obj.getJSONObject("data");
			total=dataObj.getInt("total");
			nextPageUrl=dataObj.getString("next");
			final boolean hasNext=dataObj.getBoolean("has_next");
			final JSONArray arrayj=dataObj.getJSONArray("results");
			
			final List<Person> persons;
			
			// An empty results array is passed on as a null list, with has_next still reported.
			if(arrayj!=null&&arrayj.length()>0){				  	  
				persons=new ArrayList<Person>(arrayj.length());
				final TypeToken<Person> type=new TypeToken<Person>(){};			
				Person person;
				for (int i = 0; i < arrayj.length(); i++) {
					person=JsonParser.fromJsonType(arrayj.getJSONObject(i).toString(), type);
					persons.add(person);
				}			
			}else{
				persons=null;
			}
			callback.onLoadFinish(null, persons, hasNext);		
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onLoadFinish(JRError.getLocalFailError(R.string.fail_to_parse_json), null, false);
			return;
		}
	
	}


}
