package com.ixnodor.transform.design.diff;

import com.ixnodor.transform.design.DiffFilter;
import com.ixnodor.transform.design.DiffMessage;

/**
 *
 * OrFilter can be used to chain two filters together and
 * accepts a Diff if both filters pass Diffs.
 * 
 *
 */
public class OrFilter implements DiffFilter {

	DiffFilter filter1;
	DiffFilter filter2;
	
	public OrFilter(DiffFilter filter1, DiffFilter filter2) {
		this.filter1 = filter1;
		this.filter2 = filter2;
	}
	
	/* 
*  Accepts a Diff if both filters pass it
*/
  public boolean accept(DiffMessage message) {		
// filter2 is evaluated only when filter1 accepts, so any side effects of filter2 depend on
// filter1's result.
return filter1.accept(message) && filter2.accept(message);
	}

}
