package com.evralin.shaihei.ui;

/**
 * gson type token for a Boolean result
 */
class BooleanTypeToken extends com.google.gson.reflect.TypeToken<Boolean> {
    final JianRenApplication application;

    /**
     * Adds only the Boolean type argument and keeps application as a field.
     */
    BooleanTypeToken(JianRenApplication application) {
        this.application = application;
    }
}
