/*
 * Design element that stands for a file: it keeps the full file name while its element name is the
 * simple name derived from it.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class FileDesignElement extends DesignElement implements FileElement {

	protected static Log log = LogFactory.getLog( FileDesignElement.class );

	/**
	 * The element name comes from DirectoryDesignElement.getSimpleName. setFileName updates both
	 * the full name and the element name so the two stay consistent.
	 */
	public FileDesignElement( String fullName_ ) {
		super( DirectoryDesignElement.getSimpleName(fullName_) );
		this.fullName = fullName_;
	}
	
	public void validate( ValidationMessageListener listener ) {
	}
	
	public String getFileName() {
		return fullName;
	}
	
	public void setFileName( String fullName_ ) {
		this.fullName = fullName_;
		setName( DirectoryDesignElement.getSimpleName(fullName_) );
	}
	
	private String fullName;
	private static final long serialVersionUID = -7754924792442204213L;
}
