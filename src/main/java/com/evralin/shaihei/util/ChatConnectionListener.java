/*
 * Forwards Easemob connection events to a ChatSdkHelper, routing two specific disconnect codes to
 * their own hooks and all others to a generic one.
 */
package com.evralin.shaihei.util;

import com.easemob.EMConnectionListener;

class ChatConnectionListener implements EMConnectionListener {
  final ChatSdkHelper owner;

  ChatConnectionListener(ChatSdkHelper owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void onDisconnected(int errorCode) {
    // Only -1023 and -1014 get dedicated hooks; any other code, unknown ones included, goes to
    // onDisconnectedWithCode with its value.
    if (errorCode == -1023) {
      owner.onAccountRemoved();
    } else if (errorCode == -1014) {
      owner.onAccountLoggedElsewhere();
    } else {
      owner.onDisconnectedWithCode(errorCode);
    }
  }

  @Override
  public void onConnected() {
    owner.onConnectedToServer();
  }
}
