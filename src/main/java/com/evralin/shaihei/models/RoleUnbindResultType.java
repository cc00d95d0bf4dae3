/*
 * Gson type token for a role unbind request; the raw ShaiHeiWebResult leaves the data untyped.
 */
package com.evralin.shaihei.models;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.Web.ShaiHeiWebResult;

/**
 * Parse type for unbind responses. Only the error part is read.
 */
class RoleUnbindResultType extends TypeToken<ShaiHeiWebResult> {
  final Role owner;

  RoleUnbindResultType(Role role) {
    this.owner = role;
  }
}
