/*
 * Holds the chat alert switches and the login flag as plain fields of one object and returns them
 * through the SessionStore methods it overrides. Nothing is written to storage, so every value
 * falls back to its initial one in a new process.
 */
package com.evralin.shaihei.util;

/**
 * The chat notification settings of this process: sound, vibration and notifications are on
 * unless turned off; no group is muted and no contact blocked.
 */
public class NotificationSettings extends SessionStore {
  private boolean soundEnabled = true;
  private boolean vibrationEnabled = true;
  private boolean notificationsEnabled = true;
  /**
   * Starts false: a new process counts as logged out until setLoggedIn(true) is called.
   */
  private boolean loggedIn;
  private String username;
  private String password;
  private String token;

  @Override
  public void setSoundEnabled(boolean soundEnabled) {
    this.soundEnabled = soundEnabled;
  }

  @Override
  public boolean isSoundEnabled() {
    return soundEnabled;
  }

  @Override
  public boolean isGroupMuted(String targetId) {
    // Always false whatever targetId is, so group messages are never silenced by this check.
    return false;
  }

  @Override
  public void setVibrationEnabled(boolean isVibrationEnabled) {
    vibrationEnabled = isVibrationEnabled;
  }

  @Override
  public boolean isVibrationEnabled() {
    return vibrationEnabled;
  }

  @Override
  public boolean isContactBlocked(String id) {
    // Always false whatever id is, so no sender is filtered out by this check.
    return false;
  }

  @Override
  public void setNotificationsEnabled(boolean enabled) {
    notificationsEnabled = enabled;
  }

  @Override
  public boolean isNotificationsEnabled() {
    return notificationsEnabled;
  }

  @Override
  public void setLoggedIn(boolean isLoggedIn) {
    loggedIn = isLoggedIn;
  }

  @Override
  public boolean isLoggedIn() {
    return loggedIn;
  }

  @Override
  public String getUsername() {
    return username;
  }

  @Override
  public String getPassword() {
    return password;
  }

  @Override
  public String getToken() {
    return token;
  }
}
