/*
 * Gives the DiffResultSpan status constants other names, such as Modified for Replace, so
 * getStatus results can be compared against either.
 */
package com.ixnodor.transform.util.diff;

/**
 * The kinds of change in a diff report, as the status values of DiffResultSpan.
 */
public interface Differences {

	int NoChange = DiffResultSpan.NoChange;

	int Modified = DiffResultSpan.Replace;

	int Deleted = DiffResultSpan.DeleteSource;

	int Added = DiffResultSpan.AddDestination;
}
