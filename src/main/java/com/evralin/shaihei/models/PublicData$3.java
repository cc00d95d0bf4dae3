package com.evralin.shaihei.models;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.Web.ShaiHeiWebResult;

import java.util.List;

/**
 * Parse type for popular school responses, with the same shape as the search result.
 */
class PublicData$3 extends TypeToken<ShaiHeiWebResult<List<School>>> {
  final PublicData owner;

  PublicData$3(PublicData publicData) {
    this.owner = publicData;
  }
}
