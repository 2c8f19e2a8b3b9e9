/*
 * Generates a project directory's HTML like any other directory, except that Cartridge children
 * are left out; every other child is generated as usual.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.PageContext;

public class VolanteProjectDirectoryDesignElementHTML extends DirectoryDesignElementHTML
{
  
  protected boolean shouldGenerateChild(IDesignElement designElement, IDesignElement child, PageContext pageCxt, SerializationContext cxt)
  {

    if (child instanceof Cartridge)
    {
      return false;
    }
    return true;
  }
  
}
