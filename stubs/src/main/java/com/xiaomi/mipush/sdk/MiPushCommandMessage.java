// Stand-in for Xiaomi MiPush's MiPushCommandMessage (not served by any registry): a command's result.
package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * The SDK's command message also carries a reason and category; this stub keeps neither.
 */
public class MiPushCommandMessage {
    private final String command;
    private final List<String> arguments;
    private final long resultCode;

    MiPushCommandMessage(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
