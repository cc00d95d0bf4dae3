// Stand-in for the Easemob chat SDK: the folders it keeps chat files in (under the app's files dir).
package com.easemob.util;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    public File getImagePath() {
        return dir("image");
    }

    File getVoicePath() {
        return dir("voice");
    }

    private File dir(String name) {
        File dir = new File(new File(EMChat.getInstance().getAppContext().getFilesDir(), "easemob"), name);
        dir.mkdirs();
        return dir;
    }
}
