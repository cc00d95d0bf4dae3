/*
 * Handles the result of loading a person for the profile fragment. On success it stores the
 * person, rebinds the header and passes the person to the info adapter if one exists.
 */
package com.evralin.shaihei.ui.personal;

import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;

class PersonalInfoCallback implements OperationCallback {
	
	final PersonalFragment fragment;
	
	PersonalInfoCallback(PersonalFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResultReceived(JRError error, Object arg1) {
		onPersonLoaded(error, (Person)arg1);
	}

	public void onPersonLoaded(JRError error, Person person) {
		// On error nothing changes, and the fragment keeps its previous person and header.
		if(error == null){
			fragment.person = person;
			fragment.bindHeader();
			if(fragment.infoAdapter != null){
				fragment.infoAdapter.setPerson(fragment.person);
			}
		}
	}
	
}
