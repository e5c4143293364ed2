package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.types.TaskStatus;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/** Estado agrupado de la tarea HTTP. */
public final class HttpTaskState {

	// ::::::::::::::::::::::::::  Campos ::::::::::::::::::::::::::::::: //

	public Long transferStartNanos;

	// Tiempo de acceso al endpoint.
	public Integer accessTime;

	/**
	 * Written without a lock by every connection thread: Ok on access, UnknownError on failure.
	 * Whichever thread writes last decides the value.
	 */
	public TaskStatus accessStatus;

	// Bloqueo de estado de conectividad.
	public Object lock = new Object();

	// Bloqueo de estado de los streams.
	public Object streamLock = new Object();

	// Estado de bloqueo por consecución de conexiones.
	public boolean waitingForConnections = false;

	// Estado de bloqueo por consecucción de transferencias acabadas.
	public boolean waitingForStreams = false;

	// Número de transferencias conectadas.
	private int connectionCount = 0;

	// Número de conexiones fallidas.
	private int finishedCount = 0;

	// Bytes totales de la transferencia.
	private long byteCount = 0L;

	/**
	 * Value of byteCount at the last takeByteDelta call. The next delta is counted from here.
	 */
	private long lastByteCount = 0L;

	// Número de streams acabados.
	private int streamDoneCount = 0;

	/** Máximo de bytes transferidos dentro de la ventana. */
	public AtomicInteger maxWindowSize = new AtomicInteger(0);

	// Resultado de la transferencia.
	private Long transferTime;
	private TaskStatus transferStatus;
	// Relación de nombres de host conectados.
	private LinkedList hostNames = new LinkedList();
	/**
	 * Gates window sampling in HttpJobTask.updateWindow. For streams it is set only once
	 * measurement starts.
	 */
	public boolean streamsActive = false;

	// ::::::::::::::::::::::::  Métodos ::::::::::::::::::::::::::::::: //

	public final void countFinished() {
		// connect() waits on lock. Clearing waitingForConnections before notify lets its loop
		// re-check the counts.
		synchronized (lock) {
			++finishedCount;
			waitingForConnections = false;
			lock.notify();
		}
	}

	public final void addBytes(int bytes) {
		synchronized (streamLock) {
			// Once any stream has finished, bytes are no longer added. The total covers only the
			// time until the first stream ends.
			if (streamDoneCount == 0) {
				byteCount += bytes;
			}
		}
	}

	public final synchronized void setTransferResult(long time, TaskStatus status) {
		// The first result wins. Later calls from other connections are ignored.
		if (transferStatus == null) {
			transferTime = time;
			transferStatus = status;
		}
	}

	public final synchronized void addHostName(String hostName) {
		synchronized (lock) {
			++connectionCount;
			hostNames.add(hostName);
			waitingForConnections = false;
			lock.notify();
		}
	}

	public final int getConnectionCount() {
		synchronized (lock) {
			return connectionCount;
		}
	}

	public final int getFinishedCount() {
		synchronized (lock) {
			return finishedCount;
		}
	}

	public final synchronized String getHostNames() {
		boolean isFirst = true;
		StringBuilder output = new StringBuilder();
		for (String currentHost : (LinkedList<String>) hostNames) {
			if (isFirst)
				isFirst = false;
			else
				output.append(" ");
			output.append(currentHost);
		}
		return output.toString();
	}

	public final void resetBytes() {
		synchronized (streamLock) {
			byteCount = 0L;
		}
	}

	public final long getBytes() {
		synchronized (streamLock) {
			return byteCount;
		}
	}

	/**
	 * Returns the bytes added since the previous call. For example, with byteCount 12000 and
	 * lastByteCount 5000 it returns 7000, and the next call counts from 12000.
	 */
	public final long takeByteDelta() {
		synchronized (streamLock) {
			long delta = byteCount - lastByteCount;
			lastByteCount = byteCount;
			return delta;
		}
	}

	public final void countStreamDone() {
		synchronized (streamLock) {
			++streamDoneCount;
			waitingForStreams = false;
			// Wakes the wait in HttpJobTask.transfer as soon as one stream finishes.
			streamLock.notify();
		}
	}

	public final int getStreamDoneCount() {
		synchronized (streamLock) {
			return streamDoneCount;
		}
	}

	public final synchronized Long getTransferTime() {
		return transferTime;
	}

	public final synchronized TaskStatus getTransferStatus() {
		return transferStatus;
	}

}
