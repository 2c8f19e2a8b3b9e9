/*
 * Base message format holding a fields format, a primary set of validation rules built from it,
 * any number of extra validation rule sets, and aspects kept by a container element, all presented
 * as one ordered list of children. The fields format is child 0, the primary rules child 1, the
 * extra rule sets follow from 2, and the aspects come after them; getChild, swapElements, delete
 * and the move checks all rely on that layout. Diffing compares names and versions, then the
 * fields format and primary rules, then the extra rule sets and aspects by list matching.
 * Initialization can load a feature set for the standard from the cartridge designer and attach it
 * to the fields format.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.diff.ListMatcher;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a base class for all the message format implementation for various message types.
 */
public abstract class AbstractMessageFormatImpl extends AbstractMessage implements MessageFormat {
	public static final String External_Format = "External Format";
	/**
	 * Number of children that always come before the extra rule sets: the fields format and the
	 * primary validation rules.
	 */
	public static final int FIXED_ELEMENTS = 2;

    /**
     * Primary rule set, created in each constructor from the fields format and parented to this
     * message; it sits at child index 1.
     */
    private FieldsValidationRules validationRules;
    
    public AbstractMessageFormatImpl(String standard) {
        this(standard, "Unnamed format");
    }
    
    public AbstractMessageFormatImpl(String standard, String name) {
        super(standard, name);
        // The rules are built from whatever getFieldsFormat returns once the superclass
        // constructor has finished.
        validationRules = createValidationRules(super.getFieldsFormat());
        setParentForKnownChild();
    }

	public AbstractMessageFormatImpl(MessageFormatInfo formatInfo) {
		super(formatInfo);

		validationRules = createValidationRules(getFieldsFormat());
		setParentForKnownChild();
	}

	private void setParentForKnownChild() {
		// Makes this message the parent of the primary rules; addValidation does the same for
		// extra rule sets.
		validationRules.setParent(this);
	}
    
    protected abstract FieldsFormat createFieldsFormat();

    public boolean isBatchedMessage() {
        return false;
    }
    
    //////////////////////////////////////////////////////
    ///////////// ISpecDesignElement/Container methods ///// 
    //////////////////////////////////////////////////////
    public boolean canDelete(IDesignElement elm) {
        // Extra rule sets are always deletable; for anything else the container element decides.
        if (otherValidations.contains(elm) || containerElement.canDelete(elm)) {
            return true;
        }
        return false;
    }
    
    public boolean delete(IDesignElement elm) {
        // The message is flagged modified before either deletion is tried, whatever the outcome.
        setNodeModified(true);

        // The container element gets the first attempt, so an element it removes never reaches the
        // otherValidations check.
        if (containerElement.delete(elm)) {
            //delete is processed by container element
            return true;
        }

        if (canDelete(elm)) {
            if (otherValidations.remove(elm)) {
                return true;
            }
        }
        return false;
    }

    ///////////////////////////////////////////////////////////
    ////////////////// Validations methods //////////
    ///////////////////////////////////////////////////////////
    public void validate(ValidationMessageListener listener) {
    }

    public final FieldsValidationRules getValidationRules() {
        return validationRules;
    }

    public void updateValidationFormats() {
        // Points each rule set at the matching part of the current fields format, so a replaced
        // header, data or trailer format is picked up.
        FieldsValidationRules validationRules = getValidationRules();
        validationRules.getHeaderValidationRules().setDataFormat(getFieldsFormat().getHeaderFormat());
        validationRules.getDataValidationRules().setDataFormat(getFieldsFormat().getDataFormat());
        validationRules.getTrailerValidationRules().setDataFormat(getFieldsFormat().getTrailerFormat());
    }
    
    ///////////////////////////////////////////////////////////
    ////////////////// IDesignElementContainer methods ///////////
    ///////////////////////////////////////////////////////////
    private int getChildCountNoAspect() {
        // Example: with three extra rule sets this is 5, covering indices 0 to 4, and aspects
        // start at index 5.
        return FIXED_ELEMENTS + otherValidations.size();
    }
    
    private IDesignElement getChildNoAspect(int index) {
        switch(index) {
        case 0:
            return getFieldsFormat();
        case 1:
            return validationRules;
        default:
            // Index 2 maps to the first extra rule set, index 3 to the second, and so on.
            return (IDesignElement)otherValidations.get(index - FIXED_ELEMENTS);
        }
    }

    public int getChildCount() {
        return getChildCountNoAspect() + containerElement.getChildCount();
    }

    public IDesignElement getChild(int index) {
        if (index < getChildCountNoAspect()) {
            return getChildNoAspect(index);
        }
        // Example: with 5 non-aspect children, index 6 asks the container element for its child at
        // 1.
        int aspectIndex = index - getChildCountNoAspect();
        return containerElement.getChild(aspectIndex);
    }

    ////////////////////////////////////////////////////////
    ////////////////// IDesignElementImpl implementation methods ///////////////
    ////////////////////////////////////////////////////////////
    
    public void addValidation(FieldsValidationRules rules) {
        rules.setParent(this);
        otherValidations.add(rules);
    }
    
    public List getValidationRulesList() {
        // A new list is built on each call, with the primary rules first and the extra rule sets
        // after them in order.
        List toRet = new ArrayList();
        toRet.add(validationRules);
        toRet.addAll(otherValidations);
        return toRet;
    }
    
    /**
     * Compares only name, version and detailed name, and the argument must be a MessageFormat for
     * the cast; diffAll adds the nested parts.
     */
    public void diff(IDesignElement with, DiffMessageListener listener) {
        MessageFormat otherMessageFormat = (MessageFormat)with;
        DiffHelper.diffString(getStandardName(), otherMessageFormat.getStandardName(),
            this, otherMessageFormat, "Name", listener,false);
        DiffHelper.diffString(getStandardVersion(), otherMessageFormat.getStandardVersion(),
            this, otherMessageFormat, "Version", listener,false);
        DiffHelper.diffString(getStandardDetailedName(), otherMessageFormat.getStandardDetailedName(),
            this, otherMessageFormat, "Detailed Name", listener,false);
    }
    
    public void diffAll(IDesignElement with, DiffMessageListener listener) {
        // The Excluded flag is reported only when at least one side is excluded, so two included
        // formats produce no entry for it.
        if (StandAloneElementHelper.isExcluded(with) || StandAloneElementHelper.isExcluded(this)) {
            DiffHelper.diffBoolean(StandAloneElementHelper.isExcluded(this), StandAloneElementHelper.isExcluded(with),
                    this, with, "Excluded", listener);
        }
        // The other element must be an AbstractMessageFormatImpl, since its extra rule sets are
        // read directly below.
        AbstractMessageFormatImpl messageFormat = (AbstractMessageFormatImpl)with;
        diff(with, listener);
        
        // Each nested diff is bracketed by setCurrentElement and unsetCurrentElement so the
        // listener ties the differences it receives to that pair of children.
        listener.setCurrentElement(getFieldsFormat(), messageFormat.getFieldsFormat());
        getFieldsFormat().diff(messageFormat.getFieldsFormat(), listener);
        listener.unsetCurrentElement(getFieldsFormat(), messageFormat.getFieldsFormat());

        listener.setCurrentElement(getValidationRules(), messageFormat.getValidationRules());
        getValidationRules().diff(messageFormat.getValidationRules(), listener);
        listener.unsetCurrentElement(getValidationRules(), messageFormat.getValidationRules());
        
        // Extra rule sets and aspects are paired through a comparator that reports to the
        // listener, not by position.
        ListMatcher listMatcher = new ListMatcher(new DesignElement.DesignElementComparator(listener));
        listMatcher.match(otherValidations, messageFormat.otherValidations);

        ListMatcher aspectsListMatcher = new ListMatcher(new DesignElement.DesignElementComparator(listener));
        aspectsListMatcher.match(getAspects(), messageFormat.getAspects());
    }

    public void addAspect(IDesignElement elm) {
        containerElement.addAspect(elm);
        // The aspect is stored in the container element first and then given this message as its
        // parent.
        assignParent(elm);
    }
    
    public IDesignElement getAspect(Class cls) {
        return containerElement.getAspect(cls);
    }
    
    public List getAspects(Class cls) {
        return containerElement.getAspects(cls);
    }
    
    public List getAspects() {
        return containerElement.getAspects();
    }

    public void removeAllAspects() {
        containerElement.removeAllAspects();
    }

    public IPManager getIPManager() {
        return ipManager;
    }

    ///////////////////////////////////////////////////////////
    ////////////////// Utility methods ///////////
    ///////////////////////////////////////////////////////////
    public boolean swapElements(int index, int newIndex) {
        setNodeModified(true);
        // The child is read before branching so the aspect case can confirm it really is in the
        // aspect list.
        IDesignElement child = getChild(index);
        int childCountNoAspect = getChildCountNoAspect();
        if (index < childCountNoAspect) {
            // Example: index 3 and newIndex 4 swap the extra rule sets at 1 and 2, since indices
            // are shifted by the two fixed children.
            return ListUtil.swapItems(otherValidations, (index - FIXED_ELEMENTS), (newIndex - FIXED_ELEMENTS));
        } else {
        	List aspects = getAspects();
        	if (aspects.contains(child)) {
        		// Aspect positions are shifted by the non-aspect child count, so with 5 such
        		// children, indices 6 and 7 swap aspects 1 and 2.
        		return ListUtil.swapItems(aspects, (index - childCountNoAspect), (newIndex - childCountNoAspect));
        	}
        	return false;            
        }
    }
    
    public int getElementIndex(IDesignElement elm) {
        // Compares by identity, not equals, and returns -1 when the element is not a child.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChild(i) == elm) {
                return i;
            }
        }
        return -1;
    }
    
    public boolean canMoveLeft(IDesignElement elm) {
        return false;
    }
    
    public boolean canMoveRight(IDesignElement elm) {
        return false;
    }
    
    public boolean canMoveUp(IDesignElement elm) {
        // An extra rule set can move up unless it is the first one, right after the fixed
        // children; for other elements the container element decides.
        if (otherValidations.indexOf(elm) > 0) {
            return true;
        }
        return containerElement.canMoveUp(elm);
    }
    
    public boolean canMoveDown(IDesignElement elm) {
        // Any extra rule set reports that it can move down; elements outside that list are left to
        // the container element.
        if (otherValidations.indexOf(elm) != -1) {
            return true;
        }
        return containerElement.canMoveDown(elm);
    }

    ////////////////////////////////////////////////////
    ////////////////// MessageInitializer methods //////
    ////////////////////////////////////////////////////
    public void onInitialize(SerializationContext cxt) throws SerialException {
    	//This method is expected to be overriden by the sub-class
    	//to perform sub-class specific initialization.
    }
    
    /**
     * Helper for subclasses: loads the feature set of this message's standard for the given
     * feature class and stores it on the fields format.
     */
    protected void onInitialize(SerializationContext cxt, Class cls) throws SerialException {
    	String standard = getStandard();
        FeatureSet features = getFeatures(standard, cls, cxt);

        FieldsFormat fieldsFormat = getFieldsFormat();
	    fieldsFormat.setFeatures(features);
    }
    
    /**
     * The context must be a CartridgeSerializationContext. A null standard yields an empty
     * FeatureSet, and a standard with no registered factory raises SerialException.
     */
    public static FeatureSet getFeatures(String standard, Class featureClass, SerializationContext cxt)
            throws SerialException {

        final CartridgeSerializationContext ccxt = (CartridgeSerializationContext)cxt;
        final CartridgeDesigner cartridgeDesigner = ccxt.getCartridgeDesigner();
        
        if (standard != null) {
            CartridgeDesigner.ExternalMessageFactory messageFactory = cartridgeDesigner.getExternalMessage(standard);
            if (messageFactory == null) {
                throw new SerialException("'" + standard + "' not supported or not licensed");
            }

        	// When the factory lists features, exactly those are used; otherwise every value of
        	// the feature class is taken and any listed for removal are dropped.
        	String[] featuresStr = messageFactory != null ? messageFactory.getFeatures(): null;
        	Feature[] features;
        	if (featuresStr != null && featuresStr.length != 0) {
        	    // The array's component type is featureClass, so featureClass must be a Feature
        	    // type for the cast to hold; its length equals the number of listed names.
        	    features = (Feature[]) Array.newInstance(featureClass, featuresStr.length);
        		for (int i = 0; i < featuresStr.length; i++) {
        			String feature = featuresStr[i];
        			try {
        				features[i] = Feature.valueOf(featureClass, feature);
        			} catch (Exception e) {
        				log.error("Error importing feature " + feature, e);
        			}
        		}
        	} else {
            	// Example: if the class has values A, B and C and the removal list names B, the
            	// result holds A and C.
            	features = Feature.values(featureClass);
        		
        		String[] removeFeaturesStr = messageFactory != null ? messageFactory.getFeaturesRemove(): null;
        		if (removeFeaturesStr != null && removeFeaturesStr.length > 0) {
        			for (int i = 0; i < removeFeaturesStr.length; i++) {
        				String feature = removeFeaturesStr[i];
        				try {
        					Feature toRemove = Feature.valueOf(featureClass, feature);
        					features = (Feature[]) ArrayUtils.remove(features, toRemove);
        				} catch (Exception e) {
        					log.error("Error importing feature " + feature, e);
        				}
        			}
        		}
        	}

        	return new FeatureSet(features);
        } else {
        	return new FeatureSet();
        }
    }
    
    ///////////////////////////////////////////////////////////
    ////////////////// Instance Variables ///////////
    ///////////////////////////////////////////////////////////
    private List otherValidations = new ArrayList();
    
    /**
     * Holds this message's aspects; its children are numbered after the non-aspect children.
     */
    ContainerElementImpl containerElement = new ContainerElementImpl();
    IPManager ipManager = new IPManager();
}
