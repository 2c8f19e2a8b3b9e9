/*
 * Subclass of CGTask that declares no members and inherits all behaviour.
 */
package com.ixnodor.transform.design.ui;

public class VolanteCGTask extends CGTask 
{
}
