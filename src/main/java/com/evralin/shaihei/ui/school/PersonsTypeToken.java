/*
 * Gson type token for Persons, which lets JsonParser.fromJson rebuild the collection from the JSON
 * extra.
 */
package com.evralin.shaihei.ui.school;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.models.collectors.Persons;

class PersonsTypeToken extends TypeToken<Persons> {
    final SchoolUserListActivity activity;

    PersonsTypeToken(SchoolUserListActivity owner) {
        this.activity = owner;
    }
}
