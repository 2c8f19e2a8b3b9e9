package com.ixnodor.transform.runtime.rest;

/** Same servlet as com.ixnodor.transform.runtime.rest.server.VolanteRestServlet, under this package name. */
public class VolanteRestServlet extends com.ixnodor.transform.runtime.rest.server.VolanteRestServlet {
}
