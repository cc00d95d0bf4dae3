/*
 * A Gson type token for ArrayList<String> that EditTagSaveHandler uses to parse the tag JSON from
 * the bridge.
 */
package com.evralin.shaihei.ui.account;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class EditTagListTypeToken extends TypeToken<ArrayList<String>>{
    final EditTagSaveHandler handler;
    EditTagListTypeToken(EditTagSaveHandler handler){ this.handler = handler;}
  }
