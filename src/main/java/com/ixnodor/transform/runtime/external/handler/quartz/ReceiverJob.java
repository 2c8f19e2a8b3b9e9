/*
 * A Quartz job that runs once for each trigger firing and forwards the firing to the handler
 * stored in its job data.
 */
package com.ixnodor.transform.runtime.external.handler.quartz;

import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ReceiverJob implements Job {
	
	protected static Log log = LogFactory.getLog(ReceiverJob.class);

	public void execute(JobExecutionContext jobExecutionContext)
			throws JobExecutionException {
		JobDataMap map = 
			jobExecutionContext.getJobDetail().getJobDataMap();
		// The cast depends on startJobReceiver having stored a QuartzInputHandler under this key.
		QuartzInputHandler receiver = 
			(QuartzInputHandler) map.get(QuartzInputHandler.QUARTZ_RECEIVER_PROPERTY);
		// Each firing carries an empty body.
		StringInputSource input = new StringInputSource("");
		receiver.handleSchedule(input);
	}
}
