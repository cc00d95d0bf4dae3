// Stand-in for the Easemob chat SDK: receives the chat events of the logged-in user.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
