package com.ixnodor.transform.swing;

/**
 * Supports general validations.
 */
public interface ValidationListener {
	
    /**
     * The object is passed inorder to handle cases where multiple components
     * share a single listener instance.
     * @param caller - ValidationController calling this method.
     * @throws ValidationException To bubble up the validation error back up.
     */
    public void validate( Object caller ) throws ValidationException;
}
