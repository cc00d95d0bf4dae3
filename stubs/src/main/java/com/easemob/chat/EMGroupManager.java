// Stand-in for the Easemob chat SDK: groups. Group members are kept in the chat store (a user joins
// a group by opening its conversation or sending to it), so there is nothing to load.
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /**
     * Empty here; the SDK loads the stored groups into memory.
     */
    public void loadAllGroups() {
    }
}
