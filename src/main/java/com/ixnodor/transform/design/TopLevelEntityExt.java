/*
 * Joins TopLevelEntity with IServiceElementGroup, adding no members of its own.
 */
package com.ixnodor.transform.design;

public interface TopLevelEntityExt extends TopLevelEntity, IServiceElementGroup {

}
