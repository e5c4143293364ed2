package ch.dorlevan.nxdroid.core.executor.mtc;

import java.util.Timer;
import java.util.TimerTask;

/** Temporizador de progreso de la transferencia. */
final class ProgressTimerTask extends TimerTask {

	// ::::::::::::::::::::::::::  Campos ::::::::::::::::::::::::::::::: //

	final HttpJobTask owner;

	final Long startTime;

	final Timer timer;

	Long lastTime = null;

	int currentProgress = 0;

	int progressMax;

	// ::::::::::::::::::::::::::  Constructor ::::::::::::::::::::::::::::::: //

	ProgressTimerTask(HttpJobTask owner, Long startTime, Timer timer) {
		super();
		this.owner = owner;
		this.startTime = startTime;
		this.timer = timer;
		// In milliseconds, matching the transferSize set in HttpJobTask.transfer.
		this.progressMax = owner.task.durationSeconds * 1000;
	}

	@Override
	public final void run() {
		if (lastTime == null) {
			lastTime = startTime;
		}
		Long endTime = System.nanoTime();
		// Milliseconds since the previous tick. The first tick counts from the transfer start.
		int timeOffset = (int) ((endTime - lastTime) / 1E6);
		// Verificar la cantidad que resta por completar.
		timeOffset = Math.min(timeOffset, progressMax - currentProgress);

		// Clamped to the remainder, so progress never passes progressMax. For example, with a max
		// of 10000 at 9800, a 500 ms tick adds 200.
		currentProgress += timeOffset;
		// Actualizar el progreso solo si el trabajo actual sigue corriendo.
		if (owner.app.serviceComponents.jobExecutorAgent != null && !owner.app.serviceComponents.jobExecutorAgent.isStopped()) {
			owner.app.serviceComponents.jobExecutorAgent.advance(owner.transferSize, timeOffset);
		}

		lastTime = endTime;

		// Parar completo.
		if (currentProgress >= progressMax) {
			// Cancels its own timer once the full duration has been reported.
			timer.cancel();
		}
	}
}
