/*
 * Gson type token for a role delete request; the raw ShaiHeiWebResult leaves the data untyped.
 */
package com.evralin.shaihei.models;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.Web.ShaiHeiWebResult;

/**
 * Parse type for delete responses. Only the error part is read.
 */
class RoleDeleteResultType extends TypeToken<ShaiHeiWebResult> {
  final Role owner;

  RoleDeleteResultType(Role role) {
    this.owner = role;
  }
}
