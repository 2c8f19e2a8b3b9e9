/*
 * Collects comment nodes in insertion order; getComments returns the live list itself.
 */
package com.ixnodor.transform.design.formula.ast;

import java.util.ArrayList;
import java.util.List;

public class CommentManager {
	List comments = new ArrayList();
	public CommentManager() {
	}

	public void addComment(CommentNode cmt) {
		comments.add(cmt);
	}

	public List getComments() {
		return comments;
	}
}
