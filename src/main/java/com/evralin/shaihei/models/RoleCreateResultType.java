/*
 * Gson type token for a role create request; it types the data as Role, which lets
 * RoleCreateCallback cast it.
 */
package com.evralin.shaihei.models;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.Web.ShaiHeiWebResult;

/**
 * Parse type for create responses: a ShaiHeiWebResult wrapping the new Role.
 */
class RoleCreateResultType extends TypeToken<ShaiHeiWebResult<Role>> {
  final Role owner;

  RoleCreateResultType(Role role) {
    this.owner = role;
  }
}
