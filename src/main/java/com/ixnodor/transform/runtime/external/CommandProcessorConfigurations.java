/*
 * A mutable, cloneable collection of command processor configurations, with add, remove and the
 * list of members.
 */
package com.ixnodor.transform.runtime.external;

import java.util.List;

public interface CommandProcessorConfigurations  extends Cloneable2{
    public void add(CommandProcessorConfiguration commandProcessorConfig);

    public void remove(CommandProcessorConfiguration commandProcessorConfig);

    public List getCommandProcessorConfigs();

}
