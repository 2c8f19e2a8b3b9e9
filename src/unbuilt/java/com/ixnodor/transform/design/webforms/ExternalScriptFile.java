package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.util.StringUtils;

import java.io.File;

/**
 * This class is used to store the details of an external script file.
 * The file that this class refers to may not exists when the value of this class is set.
 */
public class ExternalScriptFile implements  Cloneable{

    String fileName;
    String baseDirectory;
    /**
     * An existing directory becomes the base directory and fileName stays null. Any other path is
     * split into name and parent, and the parent is null for a bare name.
     */
    public ExternalScriptFile(String fileName){
        File file = new File(fileName);
        if(file.isDirectory()){
            this.baseDirectory = fileName;
        }else{
            this.fileName = file.getName();
            this.baseDirectory = file.getParent();
        }
    }

    public ExternalScriptFile(String baseDirectory, String fileName){
        this.fileName = fileName;
        this.baseDirectory = baseDirectory;
    }

    public String getFileName(){
        return fileName;
    }

    public String getBaseDirectory(){
        return baseDirectory;
    }

    public void setFileName(String fileName){
        this.fileName = fileName;
    }

    public void setBaseDirectory(String baseDirectory){
        this.baseDirectory = baseDirectory;
    }

    /**
     * With no file name, only the base directory is returned, which may be null.
     */
    public String toString(){
        if(!StringUtils.isEmpty(fileName)){
            return new File(baseDirectory, fileName).getPath();
        }
        return baseDirectory;
    }

    /**
     * Shallow copy, but both fields are Strings, so a copy's setters do not affect the original.
     */
    public Object clone(){
        try{
            return super.clone();
        }catch(CloneNotSupportedException cnse){
            // Unreachable while the class implements Cloneable.
            throw new InternalError();
        }
    }
}
