package com.evralin.shaihei.models;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.Web.ShaiHeiWebResult;

/**
 * Parse type for create responses: a ShaiHeiWebResult wrapping the new Role.
 */
class Role$1 extends TypeToken<ShaiHeiWebResult<Role>> {
  final Role owner;

  Role$1(Role role) {
    this.owner = role;
  }
}
