package com.ixnodor.transform.design;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Tree node for a file-system directory. Its children are built lazily from the directory listing
 * and kept in the same order as the sorted listing.
 */
public class DirectoryDesignElement extends FileDesignElement{
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design");
    
    /**
     * Extensions that represent that the files with the extension are text files.
     */
    private static final Set textFiles = new HashSet( Arrays.asList(
            new String[]
              { "java", "txt", "ini", "dat", "sh", 
                "bat", "cs", "cpp", "h", "c", "xml", "xsl", "xsd", "dtd", "mf", "cfg", 
                "properties", "sql", "mak", "ccb", "cbl", "sh", "pl", "vm", "log", "csv",
                "pig" }));
    
    
    /**
     * Extensions, lower case and without the dot, whose files get no element and so never appear
     * as children. This set is checked only after the html, image, text and directory tests.
     */
    private static Set ignoreFilesList = new HashSet( Arrays.asList(
    		new String[]{"obj", "o", "cab", "exe", "dll", "map", "pch", "idb", "ncb", "vcp", "aps", "res", "sbr", "bsc",
    		"ilk", "pdb", "ide", "class", "tlb", "hlp", "lib", "exp", "jar", "vpj", "vpjzip"}) );
    
    
    /**
     * Set once populate has read a non-null directory name, and never reset afterwards.
     */
    private boolean loaded;
    public DirectoryDesignElement(){
        super("");
    }
    
    public DirectoryDesignElement(String fullName){
        super(fullName);
    }
    
    public void validate(ValidationMessageListener listener) {
    }

    
    /**
     * Dropping the child list makes the next child access rebuild it for the new directory.
     */
    public void setFileName(String fullName) {
        super.setFileName(fullName);
        fileList = null;
    }
    
    public String getDirectory(){
        return getFileName();
    }
    
    public boolean canDelete(IDesignElement elm){
    	if( elm instanceof FileElement ){
    		return true;
    	}
    	return false;
    }
    
    /**
     * The element is removed from the children first, and the disk is touched only if it was one
     * of them. A directory is deleted together with its content. Returns false for other element
     * types.
     */
    public boolean delete(IDesignElement elm){
    	if( elm instanceof FileElement ){
    		if( fileList.remove(elm) ){
    			String fileName = ((FileElement)elm).getFileName();
    			File file = new File(fileName);
    			if( file.isDirectory() ){
    				return IOUtil.delDir(file);
    			}else{
    				boolean delete = file.delete();
    				return delete;
    			}
    		}
    	}
    	return false;
    }
    
    public void setDirectory(String fullName){
        setFileName(fullName);
    }

    
    public int getChildCount() {
        initDir();
        return fileList.size();
    }

    
    public IDesignElement getChild(int index) {
        initDir();
        return (IDesignElement) fileList.get(index);
    }
    
    /**
     * The list is built on first access only. Later changes on disk show up only through an
     * explicit populate.
     */
    private void initDir(){
        if( fileList == null)
            populate();
    }
    
    public boolean shouldExpandOnDemand(){
        return true;
    }
    
    public boolean isLoaded(){
    	return loaded;
    }
    
    /**
     * Populates the list with the dir entries.
     * @return true if the list of children was changed
     */
    public boolean populate(){
        // With no directory name the children become empty and the result is "changed", without
        // setting loaded. Otherwise the existing list is updated in place, so existing child
        // elements are reused.
        String fullName = getDirectory();
        if( fullName == null ){
        	fileList = new ArrayList();
        	return true;
        }
        loaded = true;
        List files = getFiles();
        if( fileList == null ){
        	fileList = new ArrayList();
        }
        
        return prepareFilesList(fileList, files);
    }
    
    List getFiles(){
        String fullName = getDirectory();
        List files = new ArrayList();
        if( fullName == null ){
            files = new ArrayList();
        }else{
            File f = new File(fullName);
            // listFiles gives null when the path is not a readable directory; the result is then
            // an empty list.
            File[] childFiles = f.listFiles();
            if( childFiles != null ){
	            for(int i=0; i< childFiles.length ; i++ ){
	                File childFile = childFiles[i];
	                if( accept(childFile) ){
	                    try{
	                        files.add(childFile);
	                    }catch(Throwable e){
	                    }
	                }
	            }
            }else{
            	return files;
            }
        }
        sortFiles(files);
        return files;
    }
    
    
    /**
     * Sorts directories before files, then by path ignoring case.
     */
    public static void sortFiles(List files){
    	Collections.sort(files, new Comparator(){
			public int compare(Object o1, Object o2) {
				File elm1 = (File)o1;
				File elm2 = (File)o2;
				// d2-d1 is 1 when only elm2 is a directory, so directories sort first. For
				// example, directory "b" comes before file "a.txt".
				int d1 = elm1.isDirectory() ? 1 : 0;
	        	int d2 = elm2.isDirectory() ? 1 : 0;
	        	if( d2-d1 == 0 ){
					return elm1.getPath().compareToIgnoreCase(elm2.getPath());
	        	}else{
	        		return d2-d1;
	        	}
			}
    	});
    }
    
    /**
     * Brings the element list in line with the given files and drops trailing elements.
     * @param filesList the design elements
     * @param files the files on disk
     */
    boolean prepareFilesList(List filesList,  List files){
        // Afterwards the first files.size() elements match files position by position. Ignored
        // files are taken out of files so that the two lists stay aligned.
        boolean modified = false;
        //remove those files for which no design element is created
        for(ListIterator iterator = files.listIterator(); iterator.hasNext();){
            // This index is read before next(), so it is the current file's position. Earlier
            // removals already shifted it down.
            int index = iterator.nextIndex();
            File file = (File)iterator.next();
            FileElement elm = getOrCreateDesignElement(filesList, file, index);
            if( elm == null ){
                iterator.remove();
                modified = true;
            }
        }
        // Trailing elements belong to files no longer listed. For example, with 5 elements and 3
        // files, elements 3 and 4 are cleared.
        if( files.size() != filesList.size()) {
            modified = true;
            filesList.subList(files.size(), filesList.size()).clear();
        }
        return modified;
    }
    
    /**
     * The files may be in different orders in case of new files are added in different revisons.
     * An existing element is moved to the given index, otherwise a new one is created there.
     * @param filesList
     * @param file
     * @param index
     * @return the element, or null if the file is ignored
     */
    private FileElement getOrCreateDesignElement(List filesList, File file, int index){
    	// Only positions from index on are searched, because earlier positions already hold
    	// matched files. A match is swapped to index, so the existing element object is kept.
    	String filePath = file.getPath();
        if( filesList.size() > index ){
	        for(int i=index; i < filesList.size(); i++){
	        	FileElement fileElement = (FileElement)filesList.get(i);
	        	if( fileElement.getFileName().equals(filePath) ){
	        		if( i != index ){
	        			ListUtil.swapItems(fileList, i, index);
	        		}
	        		return fileElement;
	        	}
	        }
        }
        FileElement fileElement = createDesignElement(filePath);
        if( fileElement != null ){
        	fileElement.setParent(this);
            // Inserting shifts later elements up one place. They are matched later or trimmed at
            // the end.
            filesList.add(index, fileElement);
        }
        return fileElement;
    }
    
    protected boolean accept(File f){
        return true;
    }
    
    
    /**
     * Creates the design element thats corresponds to the given file name.
     * @param path
     * @return the element, or null if the file is ignored
     */
    public FileElement createDesignElement(String path){
        //use the extension mapping.
        return createDesignElementForFile(path);
    }
    
    /**
     * The extension tests come before the directory test, so a directory named "docs.txt" becomes
     * a text element. Returns null only for ignored extensions; any other unknown file gets an
     * unrecognized element.
     */
    public static final FileElement createDesignElementForFile(String path){
        FileElement subElm;
        String lowerpath = path.toLowerCase();
        String extWithDot = IOUtil.getExtension(lowerpath);
        //remove '.'
        final String ext = extWithDot.startsWith(".") ? extWithDot.substring(1) : extWithDot;
        
        if( ext.equals("html") || ext.equals("htm") ){
            subElm = new HTMLDesignElement(path);
        }else if ( ext.equals("gif") || ext.equals("jpeg") || ext.equals("jpg") || ext.equals("png")){
            subElm = new ImageDesignElement(path);
        }else if(textFiles.contains(ext)){
            //An ordinary file
            subElm = new TextFileDesignElement(path);
        }else if( new File(path).isDirectory()){
            subElm = new DirectoryDesignElement(path);
        }else if( canIgnoreExtension(ext)){
        	subElm = null;
        }else{
            subElm = new UnrecognizedFileDesignElement(path);
        }
        return subElm;
    }
    
    /**
     * Returns true if the extension should not shown in the tree
     * @param ext extension name without . prefixed to the name
     */
    private static boolean canIgnoreExtension(String ext){
    	boolean contains = ignoreFilesList.contains(ext);
    	return contains;
    }

    /**
     * Not serialized. After deserialization it is null, so the next child access repopulates it.
     */
    transient List fileList = null;
    
    private static final long serialVersionUID = -7754924792442204213L;
	
    public static String getSimpleName(String fullName){
        return (new File(fullName)).getName();
    }

	/**
	 * The path is not used; the whole directory is read again.
	 */
	public void directoryAdded(String path) {
		// directory added
		populate();
	}

	public void fileAdded(String path) {
		// file added
		populate();
	}
	
	/**
	 * The match is exact and case-sensitive. Only children already built are searched, and the
	 * directory is not read.
	 */
	public FileElement getChildWithPath(String path){
		for(int i=0; i< fileList.size(); i++ ){
			FileElement fileDesignElement = (FileElement)fileList.get(i);
			if( fileDesignElement.getFileName().equals(path) ){
				return fileDesignElement;
			}
		}
		return null;
	}
	
	/**
	 * The directory is read again on every call, and the live list is returned.
	 */
	public List getChildElements(){
		populate();
		return fileList;
	}
	
	/**
	 * Walks up while the parent is a directory element. Returns this element when the parent is
	 * anything else or null.
	 */
	public DirectoryDesignElement getRootDirectoryElement(){
		IDesignElement element = getParent();
		if( element instanceof DirectoryDesignElement ){
			DirectoryDesignElement parent = (DirectoryDesignElement)element;
			DirectoryDesignElement rootDirectoryElement = parent.getRootDirectoryElement();
			return rootDirectoryElement;
		}else{
			return this;
		}
	}

	
	
}
