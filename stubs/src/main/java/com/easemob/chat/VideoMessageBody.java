// Stand-in for the Easemob chat SDK: a video message's content (video file, thumbnail, seconds, size).
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {
    private final String localThumb;
    private final int length;
    private final long fileLength;

    public VideoMessageBody(File videoFile, String thumbPath, int length, long fileLength) {
        super(videoFile);
        this.localThumb = thumbPath;
        this.length = length;
        this.fileLength = fileLength;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public int getLength() {
        return length;
    }

    public long getVideoFileLength() {
        return fileLength;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return super.toJson().put("thumb", localThumb).put("length", length).put("size", fileLength);
    }
}
