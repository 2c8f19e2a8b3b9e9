/*
 * Contract for an external format that belongs to an internal message and owns mapping rules.
 */
package com.ixnodor.transform.design;

public interface InputOutputFormat extends ExternalMessage {
    @Override
    public boolean isBatchMode();
	public InternalMessage getInternalMessage();
	public MappingRules getMappingRules();
	@Override
	public String getDisplayName();
	@Override
	public String getFormatSuffix();

}
