// Stand-in for the Easemob chat SDK: chat settings. Only the number of messages loaded per
// conversation changes what this stand-in does.
package com.easemob.chat;

public class EMChatOptions {
    boolean acceptInvitationAlways = true;
    boolean useRoster = true;
    boolean requireAck;
    boolean requireDeliveryAck;
    int numberOfMessagesLoaded = 20;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setUseRoster(boolean value) {
        useRoster = value;
    }

    public void setRequireAck(boolean value) {
        requireAck = value;
    }

    public void setRequireDeliveryAck(boolean value) {
        requireDeliveryAck = value;
    }

    /** How many of its latest messages each conversation holds in memory after loading. */
    public void setNumberOfMessagesLoaded(int number) {
        numberOfMessagesLoaded = number;
    }
}
