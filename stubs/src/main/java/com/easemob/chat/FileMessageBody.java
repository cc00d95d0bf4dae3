// Stand-in for the Easemob chat SDK: a message body that carries a file. The file stays on this
// machine; its "remote url" is the local file's uri.
package com.easemob.chat;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {
    final String localUrl;
    final String remoteUrl;

    FileMessageBody(File file) {
        localUrl = file.getAbsolutePath();
        remoteUrl = Uri.fromFile(file).toString();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("path", localUrl);
    }
}
