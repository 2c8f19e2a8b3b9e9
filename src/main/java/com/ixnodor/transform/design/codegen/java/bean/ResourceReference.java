package com.ixnodor.transform.design.codegen.java.bean;

/**
 * Used to identify reference made from a Sub Module EJB Jar to some resources. It uniquiely describes the source of the
 * reference uniquiely for each EJB Jar. It does not describes the source EJB, rather the target resorce.
 */
public class ResourceReference implements Cloneable {
    /**
     * Only binding can change after construction; the other fields are set once in the
     * constructor.
     */
    private String entityName;
    ResourceReferenceType referenceType;
    String reference;
    String binding;

    /**
     * Construct an enty available to connect EJB to different resouce
     *
     * @param entityName - name to which the connection is to be made.
     * @param referenceType - connection type like Queue / Topic / Data Source etc.
     * @param reference - name to which the connection is to be made, e.g. for Queue and Topic - JNDI name
     * @param binding - JNDI name to which the connection is to be made
     *
     */
    public ResourceReference(String entityName, ResourceReferenceType referenceType,
        String reference, String binding) {
        this.entityName = entityName;
        this.referenceType = referenceType;
        this.reference = reference;
        this.binding = binding;
    }

    /**
     * Get the name to which the refernce was made. This could be an external EJB name or a JMS Queue name
     *
     * @return The name to which the refernce was made. This could be an external EJB name or a JMS Queue name
     */
    public String getEntityName() {
        return entityName;
    }

    /**
     * Get the entry in JNDI to which the external reference is made. This could be an EJB Home / Local Home classname or
     * JMS Queue/Topic connection factory JNDI name.
     *
     * @return Return the name to which the reference is made.
     *
     */
    public String getReference() {
        return reference;
    }

    /**
     * The type of interface as defined in ResourceReferenceType
     *
     * @return type of interface as defined in ResourceReferenceType
     *
     */
    public ResourceReferenceType getReferenceType() {
        return referenceType;
    }

    public String getBinding() {
        // An empty binding is rewritten to null in the field itself, so callers only need a null
        // check, and toString shows null once this has run.
        if (binding != null && binding.length() == 0) {
            binding = null;
        }

        return binding;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }

    /**
     * Prints the raw binding field, so an empty binding appears as an empty value until getBinding
     * has normalised it.
     */
    public String toString() {
        return new StringBuilder().append("name=").append(entityName)
                                          .append(", type=")
                                          .append(referenceType)
                                          .append(", reference=")
                                          .append(reference)
                                          .append(", binding=")
                                          .append(binding)
                                          .toString();

    }

    /**
     * Shallow copy: both copies share the same Strings and the same type constant, and setBinding
     * on one replaces only its own field.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This should never happen because this class implements Cloneable
            throw new InternalError();
        }
    }
}
