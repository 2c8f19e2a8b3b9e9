/*
 * Base for mapping an external object into a normalized one: mapFields runs the subclass's
 * mapFields0 between setup and teardown, then an optional custom IInputMapping named by
 * customMappingClassName, which is created on first use and reused afterwards.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.IInputMapping;

public abstract class InputMappingRules extends MappingRules
{
    protected String customMappingClassName;

    private IInputMapping customMapping;

    static final long serialVersionUID = 5053794282503561008L;

    public InputMappingRules(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    public void mapFields(ExternalObject inputObj, NormalizedObject normalizedObj, TransformContext cxt)
    throws TransformException
    {
        try {
            setup(cxt);
            mapFields0(inputObj, normalizedObj, cxt);
            // Runs after mapFields0, so the custom mapping sees the normalized object as the
            // subclass left it.
            if (customMappingClassName != null) {
                getCustomMappingClass().map(inputObj, normalizedObj, cxt);
            }
        }
        catch (RuntimeException e) {
            // Only runtime exceptions reach this handler; a TransformException propagates to the
            // caller, though teardown still runs.
            handleUnexpectedException(e);
        }
        finally {
            teardown(cxt);
        }
    }

    protected abstract void mapFields0(ExternalObject inputObj, NormalizedObject normalizedObj, TransformContext cxt)
    throws TransformException;

    private IInputMapping getCustomMappingClass()
    throws TransformException
    {
        if (customMapping == null) {
            // Created through this class's own loader; once cached, the instance is kept even if
            // customMappingClassName changes later.
            customMapping = (IInputMapping)CustomClassSupport.createInstance(customMappingClassName, getClass().getClassLoader(), IInputMapping.class);
        }
        return customMapping;
    }

}
