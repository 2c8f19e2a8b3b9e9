/*
 * Pairs a display name with an identifier; element and type names prefix the identifier with "E_"
 * and "T_", so DateAmount gives E_DateAmount and T_DateAmount.
 */
package com.ixnodor.transform.design.swift.serial.wmqi;

class NameInfo {
    String name;
    String identification;


    public NameInfo(String name, String identification) {
        this.name = name;
        this.identification = identification;
    }

    public String getName() {
        return name;
    }

    public String getElementName() {
        return "E_" + identification;
    }

    public String getTypeName() {
        return "T_" + identification;
    }

    public String getIdentification() {
        return identification;
    }



}
