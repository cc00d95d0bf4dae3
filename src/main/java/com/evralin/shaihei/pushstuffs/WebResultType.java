/*
 * Gson type token for parsing the token submission reply.
 */
package com.evralin.shaihei.pushstuffs;

import com.google.gson.reflect.TypeToken;
import com.evralin.shaihei.Web.ShaiHeiWebResult;

final class WebResultType extends TypeToken<ShaiHeiWebResult> { }
