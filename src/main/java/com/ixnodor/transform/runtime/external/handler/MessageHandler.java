package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.RawMessageHandler;

/**
 * A handler of the raw messages an input handler receives, such as a message router; the
 * command processor hands it to input handlers as their RawMessageHandler.
 */
public interface MessageHandler extends RawMessageHandler {
}
