/*
 * Reads and writes a timer element's initial delay, repeat flag and frequency as child tags placed
 * after the base element content, with the two durations stored as decimal long text.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.TimerFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class TimerFlowElementXML extends AbstractFlowElementXML {
	
	/**
	 * Tag named "delay" that holds the timer's initial delay.
	 */
	public static final String INTIAL_DELAY_TAG= "delay";
	public static final String REPEATED_TIMER_TAG = "repeated";
	public static final String FREQUENCY_TAG = "frequency";

	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		TimerFlowElement timer = (TimerFlowElement)flowElement;
		String delayStr = MessageFlowXML.getSingleChildElementValue(elm, INTIAL_DELAY_TAG);
		// A missing repeated tag gives false, so the timer runs once.
		boolean repeated = MessageFlowXML.getSingleChildElementBooleanValue(elm, REPEATED_TIMER_TAG,false);
		String frequencyStr = MessageFlowXML.getSingleChildElementValue(elm, FREQUENCY_TAG);
		// Long.parseLong throws NumberFormatException on null or non-numeric text, so the delay
		// and frequency tags are required and must hold whole numbers.
		timer.setInitialDelay(Long.parseLong(delayStr));
		timer.setRepeated(repeated);
		timer.setFrequency(Long.parseLong(frequencyStr));
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		TimerFlowElement timer = (TimerFlowElement)flowElement;
		// Long.toString writes, for example, 5000 as "5000", which Long.parseLong on read turns
		// back into exactly 5000.
		toWrite.append(xmlWriter.tagValue(INTIAL_DELAY_TAG,Long.toString(timer.getInitialDelay())));
		toWrite.append(xmlWriter.tagValue(REPEATED_TIMER_TAG,timer.isRepeated()));
		toWrite.append(xmlWriter.tagValue(FREQUENCY_TAG,Long.toString(timer.getFrequency())));
	}
}
