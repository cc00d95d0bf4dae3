/*
 * Gson type token that the school search request parses with; it is what lets SchoolSearchCallback
 * cast the data to a School list.
 */
package com.evralin.shaihei.models;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.Web.ShaiHeiWebResult;

import java.util.List;

/**
 * Parse type for school search responses: a ShaiHeiWebResult wrapping a List of School.
 */
class SchoolSearchResultType extends TypeToken<ShaiHeiWebResult<List<School>>> {
  final PublicData owner;

  SchoolSearchResultType(PublicData publicData) {
    this.owner = publicData;
  }
}
