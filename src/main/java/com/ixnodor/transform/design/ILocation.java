package com.ixnodor.transform.design;

/**
 * Interface for  locations e.g. file, directory, ftp directory.
 *
 */
public interface ILocation extends PropertyManager {
    /**
     * Get the name of the this location.
     *
     * @return name of this location.
     */
    public String getLocationName();

    /**
     * Get a unique identifier string for this location. The identifier string returned
     * can be used to identify this location with in the context of all locations.
     *
     * e.g. For a file location it probably returns full file path.
     *
     * @return unique identifier string.
     */
    public String getUniqueIdentifierString();

    /**
     * The return type is a plain Object, so a caller has to check the type before casting it.
     */
    public Object getParent();


}
