package com.facebook.messenger;

/**
 * Stand-in for the Messenger platform's thread parameters: what a Messenger thread hands over when
 * it asks this app for a reply.
 */
public final class MessengerThreadParams {
    public final String metadata;

    public MessengerThreadParams(String metadata) {
        this.metadata = metadata;
    }
}
