/*
 * Points before or after a suite, a test or a group at which an ExecutionInfo step runs.
 */
package com.ixnodor.transform.util.test;

public enum ExecutionTime{
	BeforeSuite,
	AfterSuite,
	BeforeTest,
	AfterTest,
	BeforeGroup,
	AfterGroup;
	
	
}
