package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.AgentTask;
import ch.dorlevan.nxdroid.core.jobs.specs.DataTransferEvent;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogHttp;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber.Message;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.persistence.Entity;
import ch.dorlevan.util.StringUtils;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.Random;
import java.util.Timer;

/** Trabajo de cliente HTTP. */
public final class HttpJobTask extends AbstractJobTask {

	// ::::::::::::::::::::::::::  Campos Estáticos ::::::::::::::::::::::::::::::: //

	/** Buffer de escritura aleatoria. */
	static byte[] randomBuffer = new byte[8192];

	/** Buffer de lectura. */
	static byte[] receiveBuffer = new byte[8192];

	// Inicializar el buffer aleatorio.
	static {
		// Seeded from Math.random, so each process fills the buffer with different bytes. The
		// buffer only supplies upload payload.
		Random random = new Random((long) (Math.random() * Long.MAX_VALUE));
		for (int i = 0; i < randomBuffer.length; i++) {
			randomBuffer[i] = (byte) random.nextInt(256);
		}
	}

	// ::::::::::::::::::::::::::  Campos ::::::::::::::::::::::::::::::: //

	// Estado agrupado de la tarea.
	HttpTaskState state;

	// Transferencia a realizar.
	DataTransferEvent task;

	// Temporizador de la duración de la transferencia.
	private Timer progressTimer = null;

	/**
	 * Bytes-per-second samples covering the window, oldest first. Created on the first update
	 * while streams are active.
	 */
	private int[] windowSamples = null;

	// Hilos de transeferencia.
	private LinkedList connectionThreads = new LinkedList();

	// ::::::::::::::::::::::::  Métodos ::::::::::::::::::::::::::::::: //

	// Lanza los hilos y conecta.
	private boolean connect(LogHttp log) {
		long startTime = System.currentTimeMillis();

		long endTime = 0L;
		boolean connected = false;
		boolean alive = true;

		// Crear los hilos.
		final int size = task.hosts.length;
		app.config.logger.log(StringUtils.format("Launching %d threads", size));
		int currentIndex = 1;
		// One HttpConnection thread per host. Indexes start at 1 and only appear in log and info
		// messages.
		for (String currentUrl : task.hosts) {
			// Crear hilo.
			HttpConnection currentThread = new HttpConnection(this, currentIndex, currentUrl, task.fileSize);
			connectionThreads.add(currentThread);
			currentThread.start();
			currentIndex++;
		}
		app.config.logger.log("Waiting connections");

		// Se establecen conexiones. 
		while (alive) {
			synchronized (state.lock) {
				try {
					// Checkar mínimo de conexiones.
					if (state.getConnectionCount() < task.connections) {
						// Checkar que no hayan terminado demasiados.
						if (task.hosts.length - state.getFinishedCount() < task.connections) {
							// No se llega al mínimo.
							app.config.logger.log("Not enought alive connections to satisfy minimum");
							// The hosts that have not failed can no longer reach the minimum. For
							// example, 4 hosts with 2 failed and a minimum of 3 leaves 2.
							log.setAccessStatus(TaskStatus.UnknownError);
							log.setAccessTime((int) (System.currentTimeMillis() - startTime));
							return false;
						}
						// Se espera hasta completar el mínimo o a que mueran demasiadas conexiones.
						state.waitingForConnections = true;
						// Loops to absorb spurious wakeups. Both a new connection and a failed one
						// clear the flag.
						while (state.waitingForConnections) {
							// Esperar notificacion.
							state.lock.wait();
						}
					} else {
						// Número mínimo de conexiones establecido.
						connected = true;
						alive = false;
					}
				} catch (InterruptedException e) {
					app.config.logger.log("mStreamStatus connect Lock interrupted");
					return false;
				}
			}

			// Listo.
			endTime = System.currentTimeMillis();
			// Checked after every wake. If this thread is no longer the worker or the job was
			// stopped, the attempt ends.
			if (worker != Thread.currentThread() || app.serviceComponents.jobExecutorAgent.isStopped())
				return false;
		}

		// Imprimiendo numero de conexiones.
		app.config.logger.log("Number of connections successful: " + state.getConnectionCount());

		// Checkar si la transferencia se logro satisfactoriamente.
		if (task.isStreams) {
			// Consego tiempo y entrego resultados para la los streams de datos.
			final int streamAccessTime = (int) (endTime - startTime);
			app.config.logger.log("Stream access time: " + streamAccessTime);
			// Stream access time runs until minConnections are connected, not until a single
			// request.
			log.setAccessTime(streamAccessTime);
			log.setAccessStatus(TaskStatus.Ok);
		} else {
			// Tiempo de acceso a pagina.
			app.config.logger.log("Access time: " + state.accessTime);
			// Single-host mode uses the access time reported by the connection thread.
			log.setAccessTime(state.accessTime);
			log.setAccessStatus(state.accessStatus);
		}
		return connected;
	}

	/** Desarrolla la trasferencia. */
	private void transfer(LogHttp log) {

		app.config.logger.log("Start transfer loop");
		try {
			if (task.durationSeconds > 0) {
				// Total de progreso según la duración.
				transferSize = (long) (task.durationSeconds * 1000);
				// Tiempo actual.
				Long stateTransferStartNanos = System.nanoTime();

				Timer progress = new Timer("HttpStreamProgressTimer");
				// Ticks every 500 ms from the transfer start. The task cancels its own timer once
				// the full duration is reported.
				progress.scheduleAtFixedRate(new ProgressTimerTask(this, stateTransferStartNanos, progress), 0L, 500L);

				// Timer que cumple con el tiempo de transferencia.
				Timer tmr = new Timer("HttpStreamTimer");
				// Only this timer is kept in progressTimer, for cancellation at the end of
				// execute.
				tmr.schedule(new TransferTimeoutTask(this, stateTransferStartNanos), task.durationSeconds * 1000);
				progressTimer = tmr;
			}

			// Iniciar la medición de los streams.
			if (task.isStreams) {
				// Streams restart timing and byte counting here, discarding bytes moved while
				// connecting.
				state.transferStartNanos = System.nanoTime();
				state.resetBytes();
				state.streamsActive = true;
			}

			// Esperar a que termine algún stream.
			synchronized (state.streamLock) {
				try {
					// If a stream already finished before the lock was taken, its notify has
					// passed. Waiting then would block forever.
					if (state.getStreamDoneCount() == 0) {
						state.waitingForStreams = true;
						while (state.waitingForStreams) {
							state.streamLock.wait();
						}
					}
				} catch (InterruptedException e) {
					app.config.logger.log("mStreamStatus Lock interrupted");
					throw e;
				}
			}

			// Entregar resultados del stream.
			if (task.isStreams) {
				// Tomar en cuenta el tiempo temprano de parada.
				final long endTime = System.nanoTime();
				// Streams report the time until the first stream finished, not per-connection
				// results.
				final int msTime = (int) ((endTime - state.transferStartNanos) / 1000000L);
				log.setTransferTime(msTime);
			} else {
				// Caso sin streams.
				if (state.getTransferTime() != null) {
					log.setTransferTime(state.getTransferTime().intValue());
				}
			}

			if (state.getTransferStatus() != null) {
				log.setTransferStatus(state.getTransferStatus());
			}

		} catch (Exception e) {
			// Interrupts are logged but not rethrown. Connections are still interrupted below.
			if (e instanceof InterruptedException) {
				app.config.logger.log("---- HTTP INTERRUPTED ----");
			} else {
				app.config.logger.log("---- HTTP ERROR ----");
				app.config.logger.log(e);
			}
			// Obtener estado en caso de error.
			if (state.getTransferStatus() != null) {
				log.setTransferStatus(state.getTransferStatus());
			}
		}

		// Parar conexiones.
		interruptConnections();
	}

	private void interruptConnections() {
		for (HttpConnection current : (LinkedList<HttpConnection>) connectionThreads) {
			current.interrupt();
			// Thread.interrupt does not unblock a socket read or write, so the connection is
			// closed too.
			current.disconnect();
		}
	}

	@Override
	protected final void executeRepetition(AgentTask job, long elapsedSeconds) {
		if (state != null) {
			// The delta is taken even when the window is off, so a later sample never includes
			// older bytes.
			long bytesDelta = state.takeByteDelta();
			int windowSecond = ((DataTransferEvent) job.spec).sustainedWindow;
			if (windowSecond > 0 && state.streamsActive) {
				// Crear el array de samples si está vacio o no.
				if (windowSamples == null) {
					windowSamples = new int[windowSecond];
					for (int i = 0; i < windowSecond; i++) {
						windowSamples[i] = 0;
					}
				}

				if (elapsedSeconds > 0) {
					// Indice del nuevo elemento.
					final int sampleIndex = (int) (bytesDelta / elapsedSeconds);
					// Rotar todos los elementos a izquierda.
					int magnitude = (int) elapsedSeconds > windowSecond ? windowSecond : (int) elapsedSeconds;
					for (int i = 0; i < windowSecond - magnitude; i++) {
						windowSamples[i] = windowSamples[i + magnitude];
					}
					// Llenar rango nuevo.
					for (int i = windowSecond - magnitude; i < windowSecond; i++) {
						// Every new slot gets the average rate. For example, 30000 bytes over 2 s
						// fills two slots with 15000.
						windowSamples[i] = sampleIndex;
					}
					// Calcular maximo (aditivo).
					int max = 0;
					for (int i = 0; i < windowSecond; i++) {
						max += windowSamples[i];
					}
					// The slot sum is the bytes in the last windowSeconds. Only the largest sum
					// seen is kept. For example, slots 10000, 15000 and 15000 give 40000.
					state.maxWindowSize.set(Math.max(max, (state.maxWindowSize.get())));
				}
			}
		}
	}

	/** Ejecuta la transferencia. */
	@Override
	protected final void runTask(final AgentTask job) throws InterruptedException {
		app.config.logger.log(StringUtils.format("---- START HTTP TASK %d ----", repetition));

		// Fresh state for each execution, so counters and results never carry over.
		state = new HttpTaskState();
		task = (DataTransferEvent) job.spec;

		// Inicializar log.
		LogHttp log = (LogHttp) NxCore.getInstance().module.logDatabase.httpTable.createEntity();
		log.setTaskId(task.taskId);
		log.setRepetition(task.repetition);
		log.setHostsAlias(task.hostsAlias);
		log.setMethod(task.direction);
		log.setRepetitions(task.repetitions);
		log.setTaskGroup(repetition);
		// Inicializar a un estado desconocido pero no nulo.
		log.setAccessStatus(TaskStatus.UnknownError);
		log.setIsStreams(task.isStreams);

		// Guardar en DB para obtener Id.
		saveProgressLog(log);

		// Checkear disponibilidad del sitio alojado.
		if (!task.isStreams) {
			// Solo se checkea si no es Streams.
			log.setHost(task.hosts[0]);
			URL url;

			// Transformar a URI y normalizar el URL.
			try {
				// The multi-argument URI constructor percent-encodes illegal characters, and
				// toASCIIString encodes non-ASCII ones.
				URL parsedUrl = new URL(task.hosts[0]);
				String encodedUrl = new URI(parsedUrl.getProtocol(), parsedUrl.getUserInfo(), parsedUrl.getHost(),
						parsedUrl.getPort(), parsedUrl.getPath(), parsedUrl.getQuery(), parsedUrl.getRef()).toASCIIString();
				url = new URL(encodedUrl);
			} catch (Exception e) {
				// An unparsable URL still updates the stored log, leaving the access status
				// UnknownError.
				finishLog((Entity) log);
				try {
					app.config.logger.log(e);
					return;
				} catch (Exception ee) {
					return;
				}
			}

			// Checkear DNS.
			if (!dnsResolved) {
				try {
					if (!url.getProtocol().equalsIgnoreCase("http"))
						throw new IllegalArgumentException("Url must use http protocol");

					long startTime = System.nanoTime();
					// The lookup is timed for logging only. Its addresses are not used to connect.
					InetAddress[] addresses = InetAddress.getAllByName(url.getHost());
					// Retornar rtt obtenido.
					final long elapsedTime = (System.nanoTime() - startTime) / 1000000L;

					if (addresses.length > 0) {
						app.config.logger.log("DNS resolved to " + addresses[0].getHostAddress());
						app.config.logger.log(StringUtils.format("DNS delay: %d ms", elapsedTime));
					}
					checkInterrupted();
				} catch (UnknownHostException e) {
					try {
						// An interrupt takes precedence. In that case the log is not updated.
						checkInterrupted();
						app.config.logger.log("Unable to resolve DNS " + task.hosts[0]);
						finishLog((Entity) log);
						return;
					} catch (InterruptedException ie) {
						app.config.logger.log("HttpJobTask interrupted (Unable to resolve DNS)");
						return;
					}
				} catch (InterruptedException e) {
					app.config.logger.log("HttpJobTask interrupted");
					return;
				} catch (Exception e) {
					try {
						checkInterrupted();
						app.config.logger.log(e);

						finishLog((Entity) log);
						return;
					} catch (InterruptedException ei) {
						app.config.logger.log("HttpJobTask interrupted (Other)");
						return;
					} catch (Exception ee) {
						app.config.logger.log(e);
						return;
					}
				}
			}
			// In single-host mode window sampling counts from the start.
			state.streamsActive = true;
		} else {
			// Para Streams se activa al iniciar la transferencia.
			state.streamsActive = false;
		}

		// Esperar a la sincronización.
		synchronized (dnsLock) {
			// On the first pass, mark DNS as resolved and block on dnsLock until notified. If
			// status is no longer ResolvingDNS, the task ends here.
			if (!dnsResolved) {
				dnsResolved = true;
				if (status != TaskState.ResolvingDNS) {
					app.config.logger.log("Not resolving DNS");
					return;
				}
				status = TaskState.DNSResolved;
				dnsLock.wait();
			}
			if (task.isStreams)
				app.config.logger.log("---- START HTTP STREAMS ----");
			else
				app.config.logger.log("---- START HTTP ----");
			status = TaskState.Started;
		}

		try {
			// Intentar conexión.
			boolean connected = connect(log);

			// Transferir estando conectado.
			if (connected) {
				transfer(log);
			}
		} catch (Exception e) {
			app.config.logger.log(e);
		}

		// Obtener datos de estado.
		long transferredBytes = state.getBytes();
		Long transferTimeMs = state.getTransferTime();
		long transferDeltaBytes = 0L;

		// Window and speed figures are only computed when access succeeded and some connection
		// recorded a result.
		if (log.getAccessStatus() == TaskStatus.Ok && transferTimeMs != null) {

			// Conocer el máximo de bytes de la ventana.
			transferDeltaBytes = state.maxWindowSize.get();

			// Si termino antes.
			if (transferTimeMs < task.sustainedWindow * 1000 && transferTimeMs > 0) {
				// The transfer was shorter than the window, so the window shrinks to the real
				// duration and all bytes count as window bytes. For example, 500000 bytes in 2000
				// ms gives 2000000 bps.
				log.setWindowSize(transferTimeMs.intValue());

				float fTransferTimeMs = transferTimeMs.floatValue();
				int speedBps = (int) Math.round((transferredBytes * 8D) / (fTransferTimeMs / 1000F));
				app.config.logger.log(StringUtils.format("speed equaled (%d/%d): %d bps", transferredBytes, transferTimeMs.intValue(), speedBps));
				transferDeltaBytes = transferredBytes;

			} else if (task.sustainedWindow > 0) {
				// Tiempo de ventana.
				log.setWindowSize(task.sustainedWindow * 1000);
				// Kbps is bytes × 8 / seconds / 1000. For example, 1250000 bytes over 10 s gives
				// 1000 Kbps.
				app.config.logger.log(StringUtils.format("speed (%d/%d): %d Kbps", transferDeltaBytes, task.sustainedWindow,
						(transferDeltaBytes * 8L) / task.sustainedWindow / 1000L));
			}

			// Duración de la transferencia.
			app.config.logger.log(StringUtils.format("Transfer duration: %d ms", transferTimeMs.intValue()));
			// Volumen de transferencia bruto.
			app.config.logger.log(StringUtils.format("Bytes transmited: %d bytes", transferredBytes));

			// Al menos 1 ms.
			int finalTransferTimeMs = transferTimeMs.intValue();
			// A zero or negative duration is stored as 1 ms.
			log.setTransferTime(finalTransferTimeMs <= 0 ? 1 : finalTransferTimeMs);
			// Transferencia por ventana.
			if (task.sustainedWindow > 0) {
				log.setTransferBytesWindow(transferDeltaBytes);
			}
		}

		// Exponer todos los bytes transmitidos.
		log.setTransferSize(transferredBytes);

		// Colocar nombres de host.
		if (task.isStreams) {
			// Streams store every connected host, space separated. Single-host mode keeps hosts[0]
			// set earlier.
			log.setHost(state.getHostNames());
		}

		// Establecer el numero de conexiones activas.
		log.setActiveStreams(state.getConnectionCount());

		// Guardar los logs.
		finishLog((Entity) log);

		// Publicar resultados si fueron exitosos.
		if (transferTimeMs != null) {
			// Published only when some connection recorded a transfer result.
			app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, task, StringUtils.format("Transfer duration: %d ms", transferTimeMs.intValue()), groupId, task.repetition);
			app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, task, StringUtils.format("Transmitted: %d bytes", transferredBytes), groupId, task.repetition);

			if (task.sustainedWindow > 0) {
				app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, task,
						StringUtils.format("Sustained throughput: %d Kbps", (8L * transferDeltaBytes) / task.sustainedWindow / 1000L), groupId, task.repetition);
			}
		}

		// Also reached when transfer() never ran, so the threads are always stopped.
		interruptConnections();
		connectionThreads.clear();

		// Terminar el timer.
		if (progressTimer != null) {
			progressTimer.cancel();
		}

		// Cleared so the next execution starts a new window.
		progressTimer = null;
		windowSamples = null;

		app.config.logger.log("---- HTTP END ----");
	}
}
