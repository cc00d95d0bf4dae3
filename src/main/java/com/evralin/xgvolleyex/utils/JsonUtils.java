package com.evralin.xgvolleyex.utils;

/**
 * Older name of the JSON helpers; its toJson is JsonParser's.
 */
public class JsonUtils extends JsonParser {
}
