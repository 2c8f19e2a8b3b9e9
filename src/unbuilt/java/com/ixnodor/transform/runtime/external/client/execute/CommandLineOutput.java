/*
 * Implements Output by writing everything to one PrintStream, standard output unless another is
 * given. Values are first normalised by convertOutput into bytes, strings or null and then printed
 * with a trailing newline. getAsStream exposes the same stream, so device writers interleave with
 * printed text.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FileInputOutputMessage;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

public class CommandLineOutput implements Output{
    PrintStream ps;

    public CommandLineOutput(PrintStream _ps) {
        ps = _ps;
    }

    public CommandLineOutput() {
        ps = System.out;
    }

    public void printOutput(Object[] output, DataObject outputParameters) throws IOException {
        // Nothing is printed when either argument is null; element i is formatted with the
        // designer type of field i.
        if(output != null && outputParameters != null){
            outputParameters.getMetaInfo();
            for(int i=0; i< output.length; i++){
                Object outputAt = output[i];
                DesignerType type = outputParameters.getFieldDesignerType(i);
                printOutput(outputAt, type); 
            }
        }
    }

    void printOutput(Object outputAt){
        printOutput(outputAt,null);
    }
    
    public static Object convertOutput(Object outputAt, DesignerType type){
        // A raw message is disposed; a FileInputOutputMessage then yields null and any other
        // yields its bytes. If getAsBytes throws, the error is printed and the raw message object
        // itself falls through to string conversion.
        if(outputAt instanceof RawMessage){
            try{
                RawMessage rawMessage = (RawMessage)outputAt;
                rawMessage.dispose();
                if(rawMessage instanceof FileInputOutputMessage){
                    return null;
                }
                outputAt = rawMessage.getAsBytes();
            }catch(TransformException e){
                e.printStackTrace();
            }
        }
        if(outputAt != null && !(outputAt instanceof byte[])){
            if(type != null)
                outputAt = Parsing.runtimeObjectToString(outputAt,type);
            else
                outputAt = outputAt.toString();
        }
        return outputAt;
    }
    
    void printOutput(Object outputAt, DesignerType type){
        outputAt = convertOutput(outputAt,type);
        // Bytes are written unchanged and followed by a newline; a null result prints "null"
        // through println.
        if(outputAt instanceof byte[]){
            try {
                ps.write((byte[])outputAt);
            }catch(IOException e){
                e.printStackTrace();
            }
            ps.println();
            ps.flush();
        } else {
        ps.println(outputAt);
            ps.flush();
        }
    }

    public void printDeviceOutputs(Map result) throws IOException{
        // Each device's bytes are followed by a newline, in whatever order the map's key set
        // yields.
        Iterator it = result.keySet().iterator();
        while(it.hasNext()){
            String name= (String) it.next();
            byte[] output = (byte[]) result.get(name);
            ps.write(output);
            ps.println();
        }
    }

    public void onError(Exception e) {
        ps.println(e.toString());
        e.printStackTrace(ps);        
    }

    public void onError(String error) {
        if(error != null){
            // Printed without a newline, unlike the exception overload.
            ps.print(error);
        }
    }

    public void info(String text) {
        ps.println(text);
    }

    public void info(byte[] bytes) {
        try{
            ps.write(bytes);
        }catch(IOException e){
            e.printStackTrace();
        }
        
    }

    public void defaultOutput(Object output) {
        if(output != null){
            // With no designer type, non-byte values fall back to toString.
            printOutput(output);
        }        
    }

    public void addDefaultOutput(Object toRet) {
        defaultOutput(toRet);
    }

    public OutputStream getAsStream() {
        return ps;
    }

    public void writeFullOutput(byte[] firstOutput) throws IOException {
        ps.write(firstOutput);
    }

    public boolean supportsCapture() {
        return true;
    }

    public void onPerformaceResult(String message) {
        // Goes to standard output even when another stream was supplied.
        System.out.println(message);        
    }
}
