/*
 * Turns a Quartz schedule into a source of input messages. init reads either a cron expression or
 * a repeat interval, with an optional count, start delay and group names. start gets a scheduler,
 * registers a ReceiverJob whose data map holds this handler, then starts the scheduler. Each
 * firing reaches handleSchedule, which passes the message on to onMessage. stop shuts the
 * scheduler down and drops it, so a later start asks the factory for a scheduler again.
 */
package com.ixnodor.transform.runtime.external.handler.quartz;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformCommunicationException;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.HandlerStatus;
import com.ixnodor.transform.runtime.external.handler.InputHandler;

import java.util.Date;
import java.util.Properties;

import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class QuartzInputHandler extends InputHandler {

	public static final String PROPERTY_CRON_EXPRESSION = "cronExpression";
	
	public static final String PROPERTY_REPEAT_INTERVAL = "repeatInterval";
	
	public static final String PROPERTY_REPEAT_COUNT = "repeatCount";
	
	public static final String PROPERTY_START_DELAY = "startDelay";
	
	public static final String PROPERTY_GROUP_NAME = "groupName";
	
	public static final String PROPERTY_JOB_GROUP_NAME = "jobGroupName";
	
	public static final String DEFAULT_GROUP_NAME = "volante";
	
	public static final String QUARTZ_RECEIVER_PROPERTY = "volante.quartz.receiver";
	
	private Scheduler scheduler; 
	
	private SchedulerFactory factory;
	
	private Properties factoryProperties;
	
	private String cronExpression;
	
	private String groupName;
	
	private String jobGroupName;
	
	/**
	 * Interval between firings in milliseconds; used only when no cron expression is set.
	 */
	private long repeatInterval; 
	
	/**
	 * A value of -1 means no count was given, which startJobReceiver turns into repeating
	 * indefinitely.
	 */
	private int repeatCount = -1;
	
	/**
	 * Milliseconds added to the current time to get the first firing; zero means start at once.
	 */
	private long startDelay;
	
	public void init(Properties props, CommandProcessorContext cxt) throws InitializationException {
		super.init(props, cxt);
		cronExpression = props.getProperty(PROPERTY_CRON_EXPRESSION);
		String repeatIntervalStr = props.getProperty(PROPERTY_REPEAT_INTERVAL);
		String repeatCountStr = props.getProperty(PROPERTY_REPEAT_COUNT);
		
		// Group name defines the group for the scheduled job as well as the 
		// trigger. If this is not specified - the default group 'volante' is
		// used.
		groupName = props.getProperty(PROPERTY_GROUP_NAME);
		
		// Job group name specifies the group for the scheduled job. Default
		// is the same as the group name.
		jobGroupName = props.getProperty(PROPERTY_JOB_GROUP_NAME);
		
		// At least one schedule form is required; when both are given, the cron expression wins in
		// startJobReceiver.
		if (cronExpression == null && repeatIntervalStr == null) {
			throw InitializationException.createInitializationExceptionFormatted("CLNT175");
		}
		if (repeatIntervalStr != null) {
			// A non-numeric value throws NumberFormatException straight out of init rather than an
			// InitializationException.
			repeatInterval = Long.parseLong(repeatIntervalStr);
		}
		if (repeatCountStr != null) {
			repeatCount = Integer.parseInt(repeatCountStr);
		}
		String startDelayStr = props.getProperty(PROPERTY_START_DELAY);
		if (startDelayStr != null) {
			startDelay = Long.parseLong(startDelayStr);
		}
	}
	
	/**
	 * Builds the factory and the scheduler lazily and keeps both, so repeated calls reuse one
	 * scheduler until stop clears it.
	 */
	private void createScheduler() throws TransformCommunicationException {
		try {
			if (scheduler == null) {
				if (factory == null) {
					if (factoryProperties != null) {
						factory = new StdSchedulerFactory(factoryProperties);
					} else {
						factory = new StdSchedulerFactory();
					}
				}
				scheduler = factory.getScheduler();
			}
		} catch (SchedulerException e) {
			TransformCommunicationException tce = ClientResource.createTransformCommunicationExceptionFormatted("CLNT176");
			tce.setDetail(e);
			throw tce;
		}
	}
	
	public String getDisplayString() {
		return super.getDisplayString();
	}
	
	/**
	 * The job is scheduled before the scheduler starts; any failure is passed to
	 * onCommunicationError and the status is not set to RUNNING.
	 */
	public void start() {
		try {
			createScheduler();
			startJobReceiver();
			scheduler.start();
			setStatus(HandlerStatus.RUNNING);
			log.info("Starting " + getDisplayString());
		} catch (SchedulerException e) {
			onCommunicationError(e);
		} catch (TransformCommunicationException e) {
			onCommunicationError(e);
		}
	}
	
	public void startJobReceiver() throws TransformCommunicationException {
	    try {
			JobDetail jobDetail = new JobDetail();
			jobDetail.setName(getName());
			jobDetail.setJobClass(ReceiverJob.class);
			
			JobDataMap jobDataMap = new JobDataMap();
			// The handler itself travels in the job data so ReceiverJob can call back into this
			// instance.
			jobDataMap.put(QUARTZ_RECEIVER_PROPERTY, this);
			jobDetail.setJobDataMap(jobDataMap);
			
			Trigger trigger = null;
			// Defaults are written into the fields, so they persist for later starts.
			if (groupName == null) {
				groupName = DEFAULT_GROUP_NAME;
			}
			if (jobGroupName == null) {
				jobGroupName = groupName;
			}
			jobDetail.setGroup(groupName);
			if (cronExpression != null) {
				CronTrigger ctrigger = new CronTrigger();
				ctrigger.setCronExpression(cronExpression);
				trigger = ctrigger;
			} else {
				SimpleTrigger strigger = new SimpleTrigger();
				strigger.setRepeatInterval(repeatInterval);
				// Quartz counts repeats after the first firing, so a repeatCount of 3 fires four
				// times.
				if (repeatCount >= 0) {
					strigger.setRepeatCount(repeatCount);
				} else {
					strigger.setRepeatCount(SimpleTrigger.REPEAT_INDEFINITELY);
				}
				trigger = strigger;
			}
			// For example, a startDelay of 5000 sets the first firing five seconds after
			// scheduling.
			long start = System.currentTimeMillis();
			if (startDelay != 0) {
				start += startDelay;
			}
			trigger.setStartTime(new Date(start));
			// Trigger and job both take the handler's name, which ties the trigger to this job.
			trigger.setName(getName());
			trigger.setGroup(groupName);
			trigger.setJobName(getName());
			trigger.setJobGroup(jobGroupName);
			scheduler.scheduleJob(jobDetail, trigger);
	    } catch (Exception e) {
	    	TransformCommunicationException tce = ClientResource.createTransformCommunicationExceptionFormatted("CLNT177");
	    	tce.setDetail(e);
	    	throw tce;
	    }
	}
	
	public void stop() {
		try {
			if (scheduler != null) {
				scheduler.shutdown();
			}
		} catch (SchedulerException e) {
			TransformException te = ClientResource.createFormatted(TransformException.class, "CLNT178");
			te.setDetail(e);
			onCommunicationError(te);
		} finally {
			// Runs even when shutdown fails, so the handler always ends up STOPPED with no
			// scheduler.
			scheduler = null;
			setStatus(HandlerStatus.STOPPED);
		}
		log.info("Stopping " + getDisplayString());
	}
	
	/**
	 * Logs the firing time, then hands the message to the normal input path.
	 */
	public void handleSchedule(RawMessage message) {
		log.info("[" + getName() + "]"  + "Scheduled Job " + new Date());
		super.onMessage(message);
	}
	
	public void handleException(TransformException e) {
		log.error(e);
	}
	
	public void handleException(Exception e) {
		log.error(e);
	}
}
