// Stand-in for the Easemob chat SDK: an image message's content (the picture file).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
    public ImageMessageBody(File file) {
        super(file);
    }

    /** The picture itself serves as its thumbnail. */
    public String getThumbnailUrl() {
        return remoteUrl;
    }
}
