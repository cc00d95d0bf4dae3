/*
 * Turns the outcome of a person-loading operation into a splash navigation choice. An error goes
 * to the cover, success goes to main.
 */
package com.evralin.shaihei.ui;

import com.evralin.shaihei.models.JRError;
import com.evralin.shaihei.models.OperationCallback;
import com.evralin.shaihei.models.Person;

class SplashLoginCallback implements OperationCallback {
    final Splash splash;

    SplashLoginCallback(Splash splash) {
        this.splash = splash;
    }

    @Override
    public void onResultReceived(JRError error, Object object) {
        // The payload is cast to Person without a check, so any other object type throws here.
        onPersonLoaded(error, (Person) object);
    }

    public void onPersonLoaded(JRError error, Person result) {
        if (error != null) {
            splash.goToCover();
        } else {
            splash.goToMain();
        }

        // Runs after both branches, so the splash closes whichever screen was opened.
        splash.finish();
    }
}
