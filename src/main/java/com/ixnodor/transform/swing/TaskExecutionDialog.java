/*
 * Shows a modal dialog with a progress bar, two message labels and a Cancel button while a Task
 * runs on a background UIWorker. The task reports through an inner TaskDisplayer whose calls only
 * store values in synchronized fields and raise requiresUpdate. A Swing timer firing every 75 ms
 * copies those values into the widgets on the event thread. Cancel calls the task's stop, and when
 * the run ends, normally or by exception, the timer is stopped and the dialog disposed.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.AbstractTask;
import com.ixnodor.transform.util.Task;
import com.ixnodor.transform.util.TaskDisplayer;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class TaskExecutionDialog extends JDialog {

	JLabel progressMessageLabel = new JLabel("");
	/**
	 * The run of spaces gives the label a wide preferred size before any message arrives.
	 */
	JLabel completionMessageLabel = new JLabel("                                                           ");

	JProgressBar progressBar = new JProgressBar();
	JButton cancelButton = new JButton("Cancel");

	private Task task;
	UIWorker worker;
	private Timer statusUpdateTimer;
	protected static Log log = LogFactory.getLog(TaskExecutionDialog.class);

	public TaskExecutionDialog(JFrame frame, String title, Task _task) {
		super(frame, title, true);
		init(_task);
	}
	public TaskExecutionDialog(Component frame, String title, Task _task) {
		super(JVDialog.getRootParent(frame), title, true);
		init(_task);
	}

	void init(Task _task) {
		task = _task;
		// Columns: 12-pixel margins, a filling column, a fixed 450-pixel column for the bar and
		// labels, and a preferred-width column for the button. Rows hold the progress message, the
		// bar and the completion message, separated by 10-pixel gaps.
		double[][] tableLayoutInfo = {

				{ 12.0, TableLayout.FILL, 10.0, 450.0,
						10.0, TableLayout.PREFERRED, 12.0 },

				{ 12.0, TableLayout.PREFERRED, 10.0,
						TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED,
						12.0 },

		};

		getContentPane().setLayout(new TableLayout(tableLayoutInfo));
		// A constraint such as "1,1, 3,1" spans columns 1 to 3 in row 1; the button panel below
		// spans rows 1 to 5 in column 5.
		getContentPane().add(progressMessageLabel, "1,1, 3,1");
		getContentPane().add(progressBar, "1,3,3,3");
		getContentPane().add(completionMessageLabel, "1,5,3,5");
		JPanel buttonPanel = new JPanel(new EqualsLayout(1, 0, 10));
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, "5,1, 5, 5");

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				task.stop();
			}
		});
		// javax.swing.Timer fires on the event thread, so updateStatus touches the widgets there.
		statusUpdateTimer = new Timer(75, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateStatus();
			}
		});
		statusUpdateTimer.start();
	}

	public void showDialog() {
		this.pack();
		this.setLocationRelativeTo(this.getParent());
		// The worker starts before setVisible, because setVisible(true) on a modal dialog blocks
		// until the dialog closes.
		run();
		this.setVisible(true);
	}

	public void run() {
		worker = new UIWorker() {

			public Object construct() {
				try {
					Object toRet = task.run(new TaskDisplayerDialogImpl());
					// This stops the timer and disposes the dialog on the event thread; the catch
					// below does the same when the task throws.
					completed();
					return toRet;
				} catch (final Exception e) {
					log.warn("Error executing task", e);
					completed();
					// The error dialog is queued after completed has queued the disposal, with
					// this dialog as its parent.
					SwingUtils.invokeNowOrLater(new Runnable() {
						public void run() {
							DetailMessagePane.showDetailErrorMessage(
									TaskExecutionDialog.this, "Error executing task." + e.getMessage(), "Error", e);
						}
					});
				}
				return null;
			}
		};
		worker.start();
	}
	
	private void completed() {
		SwingUtils.invokeNowOrLater(new Runnable() {
			public void run() {
				statusUpdateTimer.stop();
				TaskExecutionDialog.this.dispose();
			}
		});
	}
	
	private class TaskDisplayerDialogImpl implements TaskDisplayer {
		public void setIndeterminate() {
		}
	
		@Override
		public void setCompletionStatus(int total, int completed) {
			TaskExecutionDialog.this.setCompletionStatus(total, completed);
			TaskExecutionDialog.this.requiresUpdate = true;
		}
	
		public void setPartialResult(Object result) {
			//not used as yet
		}
	
		@Override
		public void setCompletionMessage(String message) {
			TaskExecutionDialog.this.setCompletionMessage(message);
			TaskExecutionDialog.this.requiresUpdate = true;
		}
	
		public void setProgressMessage(String message) {
			TaskExecutionDialog.this.setProgressMessage(message);
		}
	
		/**
		 * Error and subtask messages land in the same progress label as ordinary ones.
		 */
		public void setProgressErrorMessage(String message) {
			TaskExecutionDialog.this.setProgressMessage(message);
		}

		public void setSubtaskStatusMessage(String message) {
			TaskExecutionDialog.this.setProgressMessage(message);
		}
	}
	
	int total;
	int completed;
	String completionMessage;
	private String progressMessage;
	boolean requiresUpdate;
	
	/**
	 * Synchronized with updateStatus, so a timer tick always reads total and completed as a
	 * matching pair.
	 */
	private synchronized void setCompletionStatus(int total, int completed){
		this.total = total;
		this.completed = completed;
		this.requiresUpdate = true;
	}

	private synchronized void setCompletionMessage(String completionMessage){
		this.completionMessage = completionMessage;
		this.requiresUpdate = true;
	}

    private synchronized void setProgressMessage(String progressMessage){
		this.progressMessage = progressMessage;
		this.requiresUpdate = true;
	}
	
	/**
	 * Example: after setCompletionStatus(100, 40) and the message "40 in 100 completed", the next
	 * tick sets the bar to 0..100 at 40 and shows that text. Ticks with no new report change
	 * nothing.
	 */
	private synchronized void updateStatus() {
		if (requiresUpdate) {
			requiresUpdate = false;
			progressBar.setMaximum(total);
			progressBar.setMinimum(0);
			progressBar.setValue(completed);
			completionMessageLabel.setText(completionMessage);
			progressMessageLabel.setText(progressMessage);
		}
	}
	
	/**
	 * Demo: a task reports steps 0 to 99 every 100 ms until its stop flag, set by Cancel, ends the
	 * loop.
	 */
	public static void cmtmain(String[] args) {

		TaskExecutionDialog dlg = new TaskExecutionDialog(null,"", new AbstractTask(){
			private boolean stop;

			public Object run() {
				for (int i = 0; i < 100 && !stop; i++) {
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

			public void stop() {
				stop = true;
			}
		});
		dlg.showDialog();
	}

}
