package com.ixnodor.transform.runtime.external.input.file;

/**
 * The FileInputHandler class is a wrapper class for the
 * FileInputHandler class under handler package.
 * 
 */

public class FileInputHandler extends com.ixnodor.transform.runtime.external.handler.file.FileInputHandler {

}
