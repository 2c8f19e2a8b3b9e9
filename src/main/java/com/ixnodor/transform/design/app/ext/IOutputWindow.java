/*
 * Window group type for the output area, adding no members beyond IWindowGroup.
 */
package com.ixnodor.transform.design.app.ext;

public interface IOutputWindow extends IWindowGroup {

}
