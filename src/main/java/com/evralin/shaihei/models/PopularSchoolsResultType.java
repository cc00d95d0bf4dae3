/*
 * Gson type token that makes the popular schools request parse its body into a ShaiHeiWebResult
 * holding a School list.
 */
package com.evralin.shaihei.models;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.Web.ShaiHeiWebResult;

import java.util.List;

/**
 * Parse type for popular school responses, with the same shape as the search result.
 */
class PopularSchoolsResultType extends TypeToken<ShaiHeiWebResult<List<School>>> {
  final PublicData owner;

  PopularSchoolsResultType(PublicData publicData) {
    this.owner = publicData;
  }
}
