/*
 * Embeddable panel for watching a task: a task name label, progress bar, message label, Cancel
 * button and an optional scrolling status log. The task either runs on a UIWorker started by run,
 * or is started elsewhere, with prestarted attaching listeners to an AbstractTask. Reports through
 * the TaskDisplayer update synchronized fields and a requiresUpdate flag. A 75 ms Swing timer
 * copies them into the widgets, and message changes also dispatch a refresh at once. done clears
 * running, stops the timer, refreshes once more and notifies the single completion listener.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.AbstractTask;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Task;
import com.ixnodor.transform.util.TaskDisplayer;
import com.ixnodor.transform.util.TaskListener;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;

public class TaskExecutionPanel extends DialogPanel{

	protected static Log log = LogFactory.getLog(TaskExecutionPanel.class);

	JLabel taskLabel = new JLabel("");
	JLabel progressMessageLabel = new JLabel("");
	JLabel completionMessageLabel = new JLabel("                                                           ");

	JProgressBar progressBar = new JProgressBar();
	JButton cancelButton = new JButton("Cancel");

	private Task task;
	UIWorker worker;
	private Timer statusUpdateTimer;
	MessageTextArea messageTextArea = new MessageTextArea(8, 50);
	/**
	 * Volatile because the worker thread and task listeners write it while the Cancel handler
	 * reads it on the event thread.
	 */
	volatile boolean running = false;
	private ActionListener completionListener;
	
	boolean includeStatusPanel = true;

	public TaskExecutionPanel(Task _task) {
		init(_task);
	}

	public TaskExecutionPanel(Task _task, boolean includeStatusPanel) {
		this.includeStatusPanel = includeStatusPanel;
		init(_task);
	}

	public Task getTask() {
		return task;
	}

	void init(Task _task) {
		task = _task;
		// Row 9 holds the 150-pixel status log. Without the status panel it shrinks to 2 pixels
		// and the log is never added.
		double[][] tableLayoutInfo = {

		{ 24, TableLayout.FILL, 10, 475, 10, TableLayout.PREFERRED,
				12 },

		{ 6, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5,
			TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, 150,},

		};
		if(!includeStatusPanel){
			tableLayoutInfo[1][9] = 2;
		}

		this.setLayout(new TableLayout(tableLayoutInfo));
		this.add(taskLabel, "1,1, 3,1");
		this.add(progressBar, "1,3,3,3");
		this.add(completionMessageLabel, "1,5,3,5");
		JPanel buttonPanel = new JPanel(new EqualsLayout(1, 0, 10));
		buttonPanel.add(cancelButton);
		this.add(buttonPanel, "5,1, 5, 5");

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel acts only while running: it logs "Stopping ..." as an error line, then
				// forces a stop.
				if (running) {
					setProgressErrorMessage("Stopping ...");
					stop(true);
					requiresUpdate = true;
				}
			}
		});
		if(includeStatusPanel) {
			this.add(new JLabel("Status"), "1,7, 3, 7");
			this.add(new JScrollPane(messageTextArea), "1,9, 3, 9");
		}
		statusUpdateTimer = new Timer(75, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateStatus();
			}
		});
		statusUpdateTimer.start();
	}
	
	public void stop(){
		stop(false);
	}

	/**
	 * Always asks the task to stop. With force, it waits 100 ms and, if the task is still running,
	 * interrupts the worker thread; a plain stop never interrupts.
	 */
	public void stop(boolean force){
		if(task != null) {
			task.stop();
			if(force && running) {
				try {
					Thread.sleep(100); //give the task a chance to finish before interrupting it
				} catch (InterruptedException e) {
				}
				if(running && worker != null) {
					worker.interrupt();
				}
			}
		}
	}

	public void showDialog() {
		this.setVisible(true);
		// Unlike the modal dialog, making this panel visible does not block, so the worker can
		// start afterwards.
		run();
	}
	public boolean isRunning() {
		return running;
	}
	public void setTaskName(String name) {
		this.taskLabel.setText(name);
	}
	public void prestarted() {
		// For tasks started elsewhere: running mirrors isExecuting, onTaskStarted and
		// onTaskCompleted keep it and done in step, and a TaskDisplayer added as a listener
		// receives progress. A task that is not an AbstractTask only gets running set here.
		running = task.isExecuting();
		if(task instanceof AbstractTask){
			AbstractTask abstractTask = (AbstractTask)task;
			abstractTask.addTaskListener(new TaskListener(){
	
				public void onTaskStarted() {
					running = true;
				}
	
				public void onTaskCompleted() {
					done();
				}
			});
			abstractTask.addTaskListener(new TaskDisplayerDialogImpl());
		}

	}

	public void run() {
		worker = new UIWorker() {

			public Object construct() {
				running = true;
				try {
					Thread.sleep(50);
					return task.run(new TaskDisplayerDialogImpl());
				} catch (final Exception e) {
					log.warn("Error executing task", e);
					SwingUtils.invokeNowOrLater(new Runnable() {
						public void run() {
							DetailMessagePane.showDetailErrorMessage(
								TaskExecutionPanel.this, "Error executing task." + e.getMessage(), "Error", e);
						}
					});
					return null;
				} finally {
					done();
				}
			}
		};
		worker.start();
	}

	void done(){
			// The final refresh is needed because the timer is stopped just below and would no
			// longer copy the last reported values.
			SwingUtils.invokeNowOrLater(new Runnable() {
            public void run() {
                  updateStatus();
            }
			});
		running = false;
		statusUpdateTimer.stop();
		if(completionListener != null) {
			// Sends the completion listener an event with id 101 and command "completed", with
			// this panel as source.
			completionListener.actionPerformed(new ActionEvent(this, 101, "completed"));
		}
	}
	private class TaskDisplayerDialogImpl implements TaskDisplayer {
		public void setIndeterminate() {
			TaskExecutionPanel.this.setIndeterminate();
			TaskExecutionPanel.this.requiresUpdate = true;
		}
	
		@Override
		public void setCompletionStatus(int total, int completed) {
			TaskExecutionPanel.this.setCompletionStatus(total, completed);
			TaskExecutionPanel.this.requiresUpdate = true;
		}
	
		public void setPartialResult(Object result) {
			//not used as yet
		}
	
		@Override
		public void setCompletionMessage(String message) {
			TaskExecutionPanel.this.setCompletionMessage(message);
			TaskExecutionPanel.this.requiresUpdate = true;
		}
	
		public void setProgressMessage(String message) {
			TaskExecutionPanel.this.setProgressMessage(message);
		}
	
		public void setProgressErrorMessage(String message) {
			TaskExecutionPanel.this.setProgressErrorMessage(message);
		}

		public void setSubtaskStatusMessage(String message) {
			TaskExecutionPanel.this.setProgressMessage(message);
		}
	}
	private boolean indeterminate;

	/**
	 * Only ever set to true; nothing here resets it.
	 */
	private void setIndeterminate() {
		indeterminate = true;
	}

	int total;
	int completed;
	String completionMessage;
	private String progressMessage;
	boolean requiresUpdate;
	
	private synchronized void setCompletionStatus(int total, int completed){
		this.total = total;
		this.completed = completed;
		this.requiresUpdate = true;
	}

	private synchronized void setCompletionMessage(String completionMessage){
		this.completionMessage = completionMessage;
		// Completion messages go to the log only when the status panel is shown. Progress messages
		// are appended whenever messageTextArea is non-null, which the field initializer ensures.
		if(messageTextArea != null && includeStatusPanel) {
			messageTextArea.appendOutputText(completionMessage + "\n");
		}
		this.requiresUpdate = true;
		
		updateStatusDispatch();
	}

	/**
	 * The immediate refresh shows the new text without waiting for a tick, and still works after
	 * done has stopped the timer.
	 */
	private void updateStatusDispatch() {
		SwingUtils.invokeInDispatchThread(new Runnable(){
            public void run() {
            	updateStatus();
            }});
	}

	private synchronized void setProgressMessage(String progressMessage){
		this.progressMessage = progressMessage;
		if(messageTextArea != null) {
			messageTextArea.appendOutputText(progressMessage + "\n");
		}
		this.requiresUpdate = true;
		updateStatusDispatch();
	}

	/**
	 * Error lines go to the log in error form and get no immediate dispatch; they appear on the
	 * next timer tick.
	 */
	private synchronized void setProgressErrorMessage(String progressMessage){
		this.progressMessage = progressMessage;
		if(messageTextArea != null) {
			messageTextArea.appendErrorText(progressMessage + "\n");
		}
		this.requiresUpdate = true;
	}

	/**
	 * The label first takes progressMessage, then completionMessage if non-empty. For example,
	 * with "Reading" and "40 in 100 completed", the label shows the latter. Once the task is no
	 * longer executing, the progress message is cleared through setProgressErrorMessage, which
	 * raises requiresUpdate again.
	 */
	private synchronized void updateStatus() {
		if (requiresUpdate) {
			requiresUpdate = false;
			if(indeterminate != progressBar.isIndeterminate()) {
				progressBar.setIndeterminate(true);
			}
			progressBar.setMaximum(total);
			progressBar.setMinimum(0);
			progressBar.setValue(completed);
			if(StringUtils.isNotEmpty(progressMessage)){
				completionMessageLabel.setText(progressMessage);
			}
			if(StringUtils.isNotEmpty(completionMessage)){
				completionMessageLabel.setText(completionMessage);
			}
			if(!task.isExecuting()){
				this.setProgressErrorMessage("");
			}

		}
	}

	/**
	 * Demo: runs a 100-step task in a TaskExecutionDialog, and the loop checks isStop so Cancel
	 * ends it early.
	 */
	public static void cmtmain(String[] args) {

		TaskExecutionDialog dlg = new TaskExecutionDialog(null,"", new AbstractTask(){

			public Object run() {
				for (int i = 0; i < 100 && !isStop(); i++) {
					taskDisplayer.setCompletionStatus(100, i);
					taskDisplayer.setCompletionMessage(i+" in "+100 +" completed");
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}

				return null;
			}
		});
		dlg.showDialog();
	}
	@Override
	public boolean save() {
		return true;
	}
	@Override
	public boolean checkValid() throws IllegalStateException {
		return true;
	}
	/**
	 * Keeps only one completion listener; a later call replaces the earlier one.
	 */
	public void addActionListener(ActionListener actionListener) {
		this.completionListener = actionListener;
	}

}
