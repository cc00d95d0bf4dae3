package com.evralin.shaihei.models;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.Web.ShaiHeiWebResult;

import java.util.List;

/**
 * Parse type for school search responses: a ShaiHeiWebResult wrapping a List of School.
 */
class PublicData$1 extends TypeToken<ShaiHeiWebResult<List<School>>> {
  final PublicData owner;

  PublicData$1(PublicData publicData) {
    this.owner = publicData;
  }
}
