package com.ixnodor.transform.design.serial.xml;

public class DatabaseTableFormatXML {
}
