/*
 * Groups HTTP status codes by their hundreds digit: INFORMATIONAL through SERVER_ERROR use indexes
 * 1 to 5, while FIXED (-1) and CUSTOM (0) fall outside the standard classes. Lookups by index
 * return the category or its description, falling back to CUSTOM or "" when no index matches.
 */
package com.ixnodor.transform.runtime.rest;

public enum HttpResponseCategory {
    FIXED(-1, "Fixed"),
    CUSTOM(0, "Custom"),
    INFORMATIONAL(1, "Informational"),
    SUCCESSFUL(2, "Successful"),
    REDIRECTION(3, "Redirection"),
    CLIENT_ERROR(4, "Client Error"),
    SERVER_ERROR(5, "Server Error");

    short index;
    String description;

    HttpResponseCategory(int index, String description){
        this.index = (short) index;
        this.description = description;
    }

    /**
     * Unknown indexes such as 9 return an empty string rather than null.
     */
    public static String getDescription(int index){
        for( HttpResponseCategory category: values()){
            if(category.getIndex() == index)
                return category.getDescription();
        }
        return "";
    }

    public static HttpResponseCategory getCategory(int index){
        for( HttpResponseCategory category: values()){
            if(category.getIndex() == index)
                return category;
        }
        // Unknown indexes such as 9 map to CUSTOM, unlike getDescription which returns "".
        return CUSTOM;
    }

    public int getIndex() {
        return index;
    }

    public boolean isCategory(int code){
        // Integer division keeps the hundreds digit: 404/100 is 4, so CLIENT_ERROR matches; codes
        // 0 to 99 give 0 and match CUSTOM, and -150 gives -1 and matches FIXED.
        int index = code/100;
        return (this.index == index);
    }

    public String getDescription(){
        return description;
    }

}
