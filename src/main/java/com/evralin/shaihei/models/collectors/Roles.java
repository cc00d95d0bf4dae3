/*
 * Holds one shared, lazily created list of roles that is served from memory once loaded.
 * loadMoreItems returns the stored roles directly when any exist and otherwise falls back to the
 * base loading, which goes through doLoadRequest; the remaining methods look up the current user's
 * bound role or edit the stored list in place.
 */
package com.evralin.shaihei.models.collectors;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.R;
import com.evralin.shaihei.Web.AutoParseWS;
import com.evralin.shaihei.Web.ShaiHeiWebResult;
import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Role;
import com.evralin.xgvolleyex.WebCaller;

import java.util.List;

public class Roles extends BaseCollector<Role> {

	private static Roles instance;
	private AutoParseWS ws;
	private Request loadRolesRequest;

	private Roles() {
	}

	public static Roles getInstance() {
		if(instance == null) {
			instance = new Roles();
		}

		return instance;
	}

	@Override
	public void loadMoreItems(Context context, OperationCallback<List<Role>> callback) {
		// A null callback skips the shortcut and triggers a real load even when roles are already
		// stored.
		if(!getItems().isEmpty() && callback != null) {
			callback.onResultReceived(null, getItems());
		}else {
			super.loadMoreItems(context, callback);
		}
	}

	@Override
	protected void doLoadRequest(Context context, final LoadFinishCallback callback) {

		// The web helper is built on the first load and keeps that first context; later contexts
		// are not used.
		if(ws == null) ws = new AutoParseWS(context);
		if(loadRolesRequest != null) loadRolesRequest.cancel();

		TypeToken<ShaiHeiWebResult<List<Role>>> type = new TypeToken<ShaiHeiWebResult<List<Role>>>() {};
		loadRolesRequest = ws.getRoles(type, new WebCaller.WebCallback() {

			@Override
			public void onWebCallFinish(boolean success, Object object) {
				if(!success) {
					JRError error = JRError.getWebFailCommonError(R.string.web_req_fail);
					callback.onLoadFinish(error, null, false);
				}else {
					ShaiHeiWebResult<List<Role>> result = (ShaiHeiWebResult<List<Role>>)object;
					callback.onLoadFinish(result.getErrorDescript(), (List<Role>)result.getData(), false);
				}
			}
		});
	}

	public Role getCurrentUserRole() {
		// Only bound roles count, matched on person id with TextUtils.equals.
		String userPersonId = Account.currentAccount().getPerson().getPersonId();

		//search through get items;
		for (Role role : getItems()) {
			if(role.isBound() && TextUtils.equals(userPersonId, role.getBoundPerson().getPersonId())) {
				return role;	
			}
		}

		return null;
	}

	public void addNewRole(Role role) {
		if(role != null) {
			// Either branch leaves the new role at index 0; null is ignored.
			if(getItems().isEmpty()) {
				getItems().add(role);
			}else {
				getItems().add(0, role);
			}
		}
	}

	public void deleteRole(Role role) {
		getItems().remove(role);
	}

	public static final String PREF_KEY_ROLE_ID = "selecteRoleId";
}
