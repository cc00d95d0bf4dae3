/*
 * Base for session settings and credentials. Subclasses must store sound, vibration and
 * notification switches and the login state, answer per-group mute and per-contact block checks,
 * and return the username, password and token. The remaining flags have fixed defaults: false for
 * group invites, verification, debug mode, new user and guest session, and true for
 * isConnectionAlive, unless a subclass overrides them.
 */
package com.evralin.shaihei.util;

/**
 * User session abstraction. Stores user credentials and preferences.
 */
public abstract class SessionStore {
  public boolean allowsGroupInvite() {
    return false;
  }

  public boolean requiresVerification() {
    return false;
  }

  public boolean isConnectionAlive() {
    return true;
  }

  public abstract void setSoundEnabled(boolean soundEnabled);

  public abstract boolean isSoundEnabled();

  public boolean isDebugMode() {
    return false;
  }

  public boolean isNewUser() {
    return false;
  }

  public abstract boolean isGroupMuted(String targetId);

  public abstract void setVibrationEnabled(boolean isVibrationEnabled);

  public abstract boolean isVibrationEnabled();

  public abstract boolean isContactBlocked(String id);

  public boolean isGuestSession() {
    return false;
  }

  public abstract void setNotificationsEnabled(boolean enabled);

  public abstract boolean isNotificationsEnabled();

  public abstract void setLoggedIn(boolean isLoggedIn);

  public abstract boolean isLoggedIn();

  public abstract String getUsername();

  public abstract String getPassword();

  public abstract String getToken();
}
