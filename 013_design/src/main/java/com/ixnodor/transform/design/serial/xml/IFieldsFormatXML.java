package com.ixnodor.transform.design.serial.xml;

public abstract class IFieldsFormatXML {
}
