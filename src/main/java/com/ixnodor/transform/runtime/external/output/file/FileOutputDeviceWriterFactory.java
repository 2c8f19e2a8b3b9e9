/*
 * Exposes the handler-package file writer factory under this package name without adding
 * behaviour, so configurations that name this class get the file implementation.
 */
package com.ixnodor.transform.runtime.external.output.file;

/**
 * <p><font face="Courier New,Arial,sans-serif" size="-1">
 *
 * <br>
 * &nbsp;Factory class managing a List of output devices; will create
 * or get a management thread that will be used to process commands.
 * This handler also creates output file devices and processes the
 * output files written to a particular directory<br>
 * <br>
 * Handler Type: Outbound-File<br>

 * Use the following properties in the external handler configuration to work with
 * this handler.
 * <pre>
 *      name=out-handler-names
 *      handler-type=outbound-file
 *      handler-class=com.ixnodor.transform.runtime.external.output.FileOutputHandler
 *      directory=[localdir]
 *      output.writer=com.ixnodor.transform.runtime.external.output.file.FileOutputDeviceWriterFactory
 * </pre>
 * Configuration Example :
 * <p>
 * <font style="color=#0000FF">

 *&lt;tplus:externalHandler name="outfile" handler-type="outbound-file" handler-class="com.ixnodor.transform.runtime.external.output.FileOutputHandler" sleep-time="4000" &gt;

 *   &lt;tplus:property name="directory" value="c:/test/out/"/&gt;
 *

 * &lt;/tplus:externalHandler&gt;
 * </font>
 */
public class FileOutputDeviceWriterFactory extends com.ixnodor.transform.runtime.external.handler.file.FileOutputDeviceWriterFactory {

    /**
     * A public no-argument constructor is needed because QueueOutputHandler creates the configured
     * output.writer class reflectively with newInstance; it only calls the parent constructor.
     */
    public FileOutputDeviceWriterFactory() {
        super();
    }

}
