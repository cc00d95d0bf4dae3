/*
 * Refreshes the profile fragment after an account operation. It reads the person from the current
 * account and hands it to the info adapter, if there is one.
 */
package com.evralin.shaihei.ui.personal;

import com.evralin.shaihei.models.Account;
import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;

class AccountRefreshCallback implements OperationCallback {
	
	final PersonalFragment fragment;
	
	AccountRefreshCallback(PersonalFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResultReceived(JRError arg0, Object arg1) {
		onAccountRefreshed(arg0, (Person)arg1);
	}
	
	public void onAccountRefreshed(JRError error, Person person) {
		// Both arguments are ignored. The person is read back from the current account, so errors
		// and successes take the same path.
		fragment.person = Account.currentAccount().getPerson();
		if(fragment.infoAdapter != null){
			fragment.infoAdapter.setPerson(fragment.person);
		}
	}
}
