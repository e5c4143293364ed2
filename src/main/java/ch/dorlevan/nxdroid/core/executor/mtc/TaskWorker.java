/*
 * Runnable for a repetition's worker thread. It calls the owner's runTask and logs, rather than
 * rethrows, an interrupt.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.jobs.AgentTask;

	final class TaskWorker implements Runnable
	{
		final AgentTask params;
		final AbstractJobTask owner;
		
		TaskWorker(AbstractJobTask owner, AgentTask taskParams)
		{
			this.owner = owner;
			this.params = taskParams;
		}

		@Override
		public final void run()
		{
			try
			{
				owner.runTask(params);
			}
			catch (InterruptedException ex)
			{
				this.owner.app.config.logger.log("TaskThread interrupted");
			}
		}
	}
