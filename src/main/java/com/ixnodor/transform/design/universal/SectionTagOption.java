package com.ixnodor.transform.design.universal;

/**
 * This is a subclass from {@link TagOption} and additionally it
 * contains the section tag.
 */
public class SectionTagOption extends TagOption {

    /**
     * This is not validated or compared within this class.
     */
    private String sectionTag;
    
    public String getSectionTag() {
        return sectionTag;
    }

    public void setSectionTag(String sectionTag) {
        this.sectionTag = sectionTag;
    }
    
}
