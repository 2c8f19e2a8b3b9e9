/*
 * Runs a batch message over sample inputs: its batch parser splits an input into messages, and a
 * handler may validate each one and then either stream it through the batch writer or print it as
 * XML. Bits from getMessageOptions choose which of these steps run. Simple testing runs every
 * argument with a fresh context, while performance runs reuse the source opened from argument 0.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.BatchMessage;
import com.ixnodor.transform.runtime.BatchWriter;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageHandler;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.OutputStreamDevice;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

public class BatchMessageTester extends Tester {

    private BatchMessage message;
    InputSource source;
    
    public BatchMessageTester(String _name,Arguments _arguments) throws NamingException, IOException, TransformException {
        super(_name,_arguments);
        // Looked up once per tester; every execute call uses this message's parser, writer and
        // validator.
        message = lcxt.lookupBatchMessage(name);
        // Opened from the first argument only and kept for performance runs; simple testing opens
        // its own sources.
        source = arguments.createInputSource(0);
    }

    protected void simpleTesting(Output ps) throws NamingException, TransformException, IOException {
        // An exception on one sample is reported and the loop moves on; the header appears only
        // from the second sample, e.g. "sample 2" for index 1.
        for(int i=0; i< arguments.length(); i++){
            try{
                if(i>0){
                    ps.info("------- Executing sample "+(i+1)+":"+arguments.getName(i)+" ----------------------");
                }
                TransformContextImpl tcxt = new TransformContextImpl();
                InputSource source = arguments.createInputSource(i);
                execute(ps, source, tcxt,false);
            }catch(Exception e){
                ps.onError(e);
            }
        }
    }


    private void execute(final Output ps, InputSource source, TransformContextImpl tcxt,boolean ignoreOutput) throws IOException, TransformException{
        final List exceptions = new ArrayList();
        // Writer output goes straight into the Output's own stream, so batch results interleave
        // with other printed text.
        OutputDevice device = new OutputStreamDevice(ps.getAsStream(),new DeviceInfo("","","",null));
        final BatchWriter writer = message.getBatchWriter();
        // Option bits: 1 = parse, 2 = validate, 4 = write through the batch writer
        final boolean shouldWrite = (getMessageOptions() & 4) != 0 ;
        // Nothing is parsed unless bit 1 is set: options 5 parse and write without validating,
        // options 3 parse, validate and print XML.
        if((getMessageOptions() & 1) != 0){
            // startBatch must come before any writeMessage; endBatch follows parsing, and only
            // then is the device closed.
            if(shouldWrite){
                writer.startBatch(device,tcxt);
            }
            
            message.getBatchParser().parseBatch(source, new MessageHandler(){
                int i;
                public boolean handleMessage(DataObject obj, TransformContext cxt) {
                    try{
                        Object toRet = "";
                        if((getMessageOptions() & 2) != 0){
                            Result result = message.validate2(obj,cxt);
                            // Validation failures are gathered across all messages and reported
                            // once after parsing.
                            result.addExceptionsToList(exceptions);
                        }
                        if(shouldWrite){
                            writer.writeMessage((ExternalObject) obj, device, cxt);
                        }else{
                            if(!ignoreOutput){
                                toRet = obj.toXMLString();
                                ps.addDefaultOutput(toRet);
                            }
                        }
                    }catch(TransformException e){
                        ps.onError(e);
                    }catch(RemoteException e){
                        e.printStackTrace();
                    }
                    // Returns true for every message, even after a caught error.
                    return true;
                }
            }, tcxt);
            if(shouldWrite){
                writer.endBatch(device,tcxt);
                device.close();
            }
        }
        // Each collected exception is rendered as XML and the concatenation goes to onError as a
        // single string.
        if(exceptions.size() > 0){
            StringBuffer errors = new StringBuffer();
            for (int i=0; i<exceptions.size(); i++){
                errors.append(((ExceptionObject)exceptions.get(i)).toXMLString());
            }
            ps.onError(errors.toString());
        }
    }

    protected Runnable getPerfRunner() throws NamingException, IOException, TransformException {
        return new Runnable(){
            // Created once per runner and reused by every run call.
            TransformContextImpl tcxt = new TransformContextImpl();            
            public void run() {
                try{        
                    execute(output, source, tcxt, true);    
                }catch(Exception e){
                    output.onError(e);
                }
            }
        };
    }

    protected Runnable getMTRunner(int threadId) throws NamingException, IOException, TransformException {
        // A new tester per thread gives each thread its own message lookup and its own source from
        // argument 0.
        return new BatchMessageTester(name,arguments).getPerfRunner();
    }

}
