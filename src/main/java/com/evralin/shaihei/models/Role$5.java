package com.evralin.shaihei.models;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.Web.ShaiHeiWebResult;

/**
 * Parse type for unbind responses. Only the error part is read.
 */
class Role$5 extends TypeToken<ShaiHeiWebResult> {
  final Role owner;

  Role$5(Role role) {
    this.owner = role;
  }
}
