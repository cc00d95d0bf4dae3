/*
 * Gson type token used for the tag list request; it lets TagListCallback cast its data to a Tag
 * list.
 */
package com.evralin.shaihei.models;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.Web.ShaiHeiWebResult;

import java.util.List;

/**
 * Parse type for tag list responses: a ShaiHeiWebResult wrapping a List of Tag.
 */
class TagListResultType extends TypeToken<ShaiHeiWebResult<List<Tag>>> {
  final PublicData owner;

  TagListResultType(PublicData publicData) {
    this.owner = publicData;
  }
}
