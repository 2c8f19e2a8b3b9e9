package com.ixnodor.transform.runtime.external.input;

import com.ixnodor.transform.runtime.external.Handler;

/**
 * This class extended by all input handlers of the Command Processor.
 */

public abstract class InputHandler extends com.ixnodor.transform.runtime.external.handler.InputHandler
implements Handler {
}
