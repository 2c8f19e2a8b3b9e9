/*
 * Defines a synchronous SendMail element with one input port and one output port. It holds the
 * sender, recipient, host, subject and message as plain strings and reports no validation errors.
 * The copy constructor and makeCopy both copy the same five strings.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;

public class SendMailFlowElement extends DirectedFlowElement {
    public SendMailFlowElement() {
        super("SendMail");
        input = new DefaultPort(this, "In");
        // output is already set here, because field initializers run after super returns and
        // before this body; input is created just above.
        addOutputPort(output);
        addInputPort(input);
    }
    
    public SendMailFlowElement(SendMailFlowElement toCopy) {
        this();
        from = toCopy.from;
        to = toCopy.to;
        host = toCopy.host;
        subject = toCopy.subject;
        message = toCopy.message;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMessage() {
        return message;
    }

    public String getSubject() {
        return subject;
    }

    public String getHost() {
        return host;
    }

    public Port getInputPort() {
        return input;
    }

    public Port getOutputPort() {
        return output;
    }

    public boolean isSynchronous() {
        return true;
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
    }

    public FlowElement makeCopy() {
        // The inherited copy must be a SendMailFlowElement for this cast to succeed. The five mail
        // strings are then shared with the new element.
        SendMailFlowElement elm = (SendMailFlowElement) super.makeCopy();
        elm.from = from;
        elm.to = to;
        elm.host = host;
        elm.subject = subject;
        elm.message = message;
        return elm;
    }

    DefaultPort input;
    DefaultPort output = new DefaultPort(this, "Out");
    String from;
    String to;
    String host; 
    String subject;
    String message;
}
