/*
 * Loads the current user's invitation data in one request. doLoadRequest fetches the bind list,
 * stops on transport failures and service errors, and hands the text to handleData. handleData
 * fills two separate lists, the entries under data.invite and those under data.invited, rather
 * than the collector's item list. It then reports completion with no items and no further pages.
 * The getters create empty lists on demand so callers never receive null.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.JsonWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.Invitation;
import com.evralin.shaihei.models.JRError;
import com.evralin.xgvolleyex.WebCaller;
import com.evralin.xgvolleyex.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Invitations extends BaseCollector<Invitation>{
	
	private List<Invitation> inviteRecords;

	public List<Invitation> getInviteRecords() {
		if(inviteRecords==null)
			inviteRecords=new ArrayList<Invitation>(1);
		return inviteRecords;
	}

	public List<Invitation> getInvitedRecords() {
		if(invitedRecords==null)
			invitedRecords=new ArrayList<Invitation>();
		return invitedRecords;
	}

	private List<Invitation> invitedRecords;
	
	@Override
	protected void doLoadRequest(Context context,final LoadFinishCallback callback) {	
		new JsonWS(context).getBindList(new WebCaller.WebCallback() {
					
					@Override
					public void onWebCallFinish(boolean isSuccess, Object result) {
						if(!isSuccess){
							callback.onLoadFinish(JRError.getWebFailCommonError(R.string.web_req_fail), null, false);
							return;
						}
						ShaiHeiWebResult<String> errorResult=JsonParser.fromJson((String)result, ShaiHeiWebResult.class);
						if(errorResult.getErrorDescript()!=null){
							callback.onLoadFinish(errorResult.getErrorDescript(), null, false);
							return;
						}
						handleData((String)result, callback);
					}
				});
	}
		
		final void handleData(String data,final LoadFinishCallback cb){
			try {
				// Both keys must be present. getJSONArray throws for a missing one, and the whole
				// load ends as a parse failure even if the invite list was already replaced.
				JSONObject dataJsonObject = new JSONObject(data).getJSONObject("data");
				JSONArray arrayInvite = dataJsonObject.getJSONArray("invite");
				final TypeToken<Invitation> type=new TypeToken<Invitation>(){};	
				Invitation inviteItem;
				// An empty array leaves the previous list in place rather than clearing it.
				if(arrayInvite!=null&&arrayInvite.length()>0){				  	  
					this.inviteRecords=new ArrayList<Invitation>(arrayInvite.length());
					for (int i = 0; i < arrayInvite.length(); i++) {	
						inviteItem=JsonParser.fromJsonType(arrayInvite.getJSONObject(i).toString(), type);
						inviteRecords.add(inviteItem);
					}
				}
					
				
				JSONArray arrayInviteded = dataJsonObject.getJSONArray("invited");
				if(arrayInviteded!=null&&arrayInviteded.length()>0){				  	  
					this.invitedRecords=new ArrayList<Invitation>(arrayInviteded.length());
					for (int i = 0; i < arrayInviteded.length(); i++) {	
						inviteItem=JsonParser.fromJsonType(arrayInviteded.getJSONObject(i).toString(), type);
						invitedRecords.add(inviteItem);
					}
				}
				// Reports null items and false for more pages, since the results are kept only in
				// the two list fields.
				cb.onLoadFinish(null,null,false);
				
			} catch (JSONException e) {
				e.printStackTrace();
				cb.onLoadFinish(JRError.getLocalFailError(R.string.fail_to_parse_json), null, false);
			}
		}

		/**
		 * Returns the base list unchanged; the invitations loaded here are kept in their own
		 * fields instead.
		 */
		@Override
		public ArrayList<Invitation> getItems() {
			return super.getItems();
		}

}
