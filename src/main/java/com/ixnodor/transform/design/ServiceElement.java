package com.ixnodor.transform.design;

import com.ixnodor.transform.util.Version;

/**
 * An implementation must satisfy DependentElement, IDesignElement and IServiceElement together.
 */
public interface ServiceElement extends DependentElement, IDesignElement, IServiceElement {
    String getServiceName();

    /**
     * Get the namespace of the service element.
     *
     * @return namespace of the service element.
     */
    String getNamespace();

    /**
     * Get the version of the service element.
     *
     * @return version of the service element.
     */
    Version getVersion();

    /**
     * Return the user provide description of this service element.
     *
     * @return user provide description of this service element.
     */
    String getDescription();

    /**
     * Get service element type.
     *
     * @return service element type.
     */
    ServiceElementType getServiceType();

    /**
     * Problems are reported to the given listener. The method returns nothing.
     */
    void checkConsistency(ValidationMessageListener listener);

    /**
     * Brings the element up to date with the elements it depends on; problems go to the listener.
     */
    void synchronize(ValidationMessageListener listener);

}
