package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber.Message;
import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

/** Implementación del algoritmo de transferencia de Streams. */
final class HttpConnection extends Thread {

	// ::::::::::::::::::::::::::  Campos ::::::::::::::::::::::::::::::: //

	// Tarea HTTP.
	final HttpJobTask owner;

	// Cliente HTTP de la conexión.
	private OkHttpClient client = null;

	// Conexión HTTP.
	private HttpURLConnection connection = null;

	// Canal de salida.
	private OutputStream outputStream = null;

	// Stream de entrada.
	private InputStream inputStream = null;

	// Índice de la transferencia.
	private int index = 0;

	// Target de la transferencia HTTP.
	private String urlText;

	// Tamaño a transferir.
	private Long size = null;

	// ::::::::::::::::::::::::::  Constructor ::::::::::::::::::::::::::::::: //

	public HttpConnection(HttpJobTask owner, int index, String url, long explicitSize) {

		this.owner = owner;
		this.index = index;
		this.urlText = url;

		// Tamaño del archivo si es positivo, sino null.
		size = explicitSize > 0L ? explicitSize : null;

		// Crear cliente HTTP.
		client = new OkHttpClient();
	}

	// Conecta el socket HTTP.
	private boolean connect(URL url) {
		boolean connected = false;
		try {
			long startTime = System.nanoTime();

			connection = new OkUrlFactory(client).open(url);
			connection.setUseCaches(false);
			// Asks the server not to keep the connection alive, so each transfer uses its own TCP
			// connection.
			connection.setRequestProperty("connection", "close");

			// Colocar el modo de conexión.
			if (owner.task.direction == NetDirection.Down) {
				// Método GET.
				connection.setDoInput(true);
				connection.setDoOutput(false);
				connection.setRequestMethod("GET");
			} else {
				// Método PUT.
				connection.setDoInput(false);
				connection.setDoOutput(true);
				// The PUT body is streamed in chunks of the buffer length, so its total size need
				// not be known up front.
				connection.setRequestMethod("PUT");
				connection.setRequestProperty("content-type", "application/zip");
				// Envío por bloques del tamaño del buffer.
				connection.setChunkedStreamingMode(owner.randomBuffer.length);
			}

			// Obtener el tiempo de conexión en frío.
			connection.connect();

			// Covers connection setup only. The download access delay below also includes waiting
			// for the response.
			long elapsedTime = (System.nanoTime() - startTime) / 1000000L;
			owner.app.config.logger.log(StringUtils.format("Individual transfer %d: Connected to %s", index, url.toString()));
			owner.app.config.logger.log(StringUtils.format("Individual transfer %d: Rtt delay: %d ms", index, elapsedTime));

			// Chequear que el hilo siga vivo.
			owner.checkInterrupted();

			if (owner.task.direction == NetDirection.Down) {
				// Descargas. Verificar el codigo de retorno.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// A non-200 response goes to the catch, where it is counted as finished with
					// UnknownError.
					throw new Exception();
				} else {
					// Obtener flujo de archivo descargado e inicializar el tiempo de transferencia.
					inputStream = connection.getInputStream();
					// Spans connect, request and response headers.
					final long upload_time = (System.nanoTime() - startTime) / 1000000L;

					owner.app.config.logger.log(StringUtils.format("Individual transfer %d: Access delay: %d ms", index, upload_time));
					owner.state.accessTime = (int) upload_time;
					owner.state.accessStatus = TaskStatus.Ok;

					// Emitir el tiempo de acceso.
					owner.app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, owner.task,
							StringUtils.format("Individual transfer %d: Access delay: %d ms", index, upload_time), owner.groupId, owner.task.repetition);

					// Conocer tamaño de archivo (para download).
					try {
						// Long.parseLong throws on a missing header. The catch then keeps the
						// configured size.
						long contentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
						// Usar el tamaño del servidor si es válido.
						if (contentLength > 0) {
							// A positive server length replaces the configured size.
							size = contentLength;
						} else if (size != null && size > 0) {
							// Mensaje de limitación.
							owner.app.config.logger
									.log(StringUtils.format("Individual transfer %d: File size is not higher enough for accomplishing task specification.",
											index));
						}
					} catch (Exception e) {
						owner.app.config.logger.log(StringUtils.format("Individual transfer %d: Couldn't retrieve file size.", index));
					}
				}
			} else {
				// Subidas.
				outputStream = connection.getOutputStream();

				owner.app.config.logger.log(StringUtils.format("Individual transfer %d: Access delay: %d ms", index, elapsedTime));
				owner.state.accessTime = (int) elapsedTime;
				owner.state.accessStatus = TaskStatus.Ok;

				// Emitir el tiempo de acceso.
				owner.app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, owner.task,
						StringUtils.format("Individual transfer %d: Access delay: %d ms", index, elapsedTime), owner.groupId, owner.task.repetition);
			}

			owner.app.config.logger.log(StringUtils.format("Individual transfer %d: Connection Success", index));
			// Counted as connected only once the stream is open. This wakes the wait in
			// HttpJobTask.connect.
			owner.state.addHostName(urlText);

			// Notificar la inicialización.
			owner.app.subscribers.executorAgentSubscriber.post(Message.MSG_INITIALIZED, owner.task, null, owner.groupId, owner.task.repetition);

			// Emitir el rtt.
			owner.app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_INFO, owner.task,
					StringUtils.format("Individual transfer %d: Rtt: %d ms", index, elapsedTime), owner.groupId, owner.task.repetition);

			// Conectado.
			connected = true;
		} catch (Exception e) {
			// Any failure counts as finished, so HttpJobTask.connect can tell when the minimum is
			// unreachable.
			owner.app.config.logger.log(StringUtils.format("Individual transfer %d: Connection fail", index));

			// Promocionar que se han finalizado las conexiones si se ha sido incapaz de conectar (cualquiera sea el error).
			owner.state.countFinished();
			// Error desconocido.
			owner.state.accessStatus = TaskStatus.UnknownError;
			connected = false;
		}
		return connected;
	}

	// Realizar la transferencia de información.
	private void transfer() {
		owner.app.config.logger.log(StringUtils.format("Individual transfer %d: Transfer start", index));
		long startTime = System.nanoTime();

		try {
			// Without a size, up to Integer.MAX_VALUE bytes are moved, or until the stream ends.
			long fileSize = (size == null || size == 0) ? Integer.MAX_VALUE : size;

			// Total de progreso previo.
			long historicRemaining = owner.transferSize != null ? owner.transferSize : 0;
			// Sin duración, el progreso se controla por tamaño.
			if (owner.task.durationSeconds <= 0)
				owner.transferSize = size;

			// historicRemaining holds progressTotal as it was before this thread replaced it with
			// size.
			if (owner.task.direction == NetDirection.Up) {
				boolean repeat = true;
				if (owner.task.durationSeconds <= 0)
					repeat = fileSize > 0;

				// With a duration, repeat never turns false. The loop then ends only through an
				// exception.
				while (repeat) {
					// Resguardar que todavía se esté activo.
					owner.checkInterrupted();

					// Tamaño del bloque a escribir.
					int chunkSize = owner.randomBuffer.length;
					if (owner.task.durationSeconds <= 0)
						chunkSize = (int) Math.min(fileSize, chunkSize);

					// Write the next chunk.
					outputStream.write(owner.randomBuffer, 0, chunkSize);
					// Flushed per chunk, so the counted bytes have been handed to the connection.
					outputStream.flush();

					// Contabilizar el bloque escrito.
					if (chunkSize >= 0) {
						// Descontar de la cantidad restante.
						fileSize -= chunkSize;

						if (owner.task.durationSeconds <= 0)
							// Actualizor y emitir el progreso.
							owner.app.serviceComponents.jobExecutorAgent.advance(historicRemaining, chunkSize);
						// Actualizar.
						owner.app.trafficStats.addBytes(chunkSize, 0);
						// Acumulador.
						owner.state.addBytes(chunkSize);
						// Emitir PDU.
						owner.app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, owner.task, chunkSize, owner.groupId, owner.task.repetition);
						// Chequar si se tiene pendientes bytes por transmitir.
						if (owner.task.durationSeconds <= 0)
							repeat = fileSize > 0;
					}
				}

				try {
					// Cerrar el socket de subida.
					outputStream.close();
				} catch (IOException e) { }

				// Actualiza el tiempo de transferencia.
				owner.state.setTransferResult((System.nanoTime() - startTime) / 1000000L, TaskStatus.Ok);

			} else if (owner.task.direction == NetDirection.Down) {
				// A read of -1 ends the loop even before fileSize reaches zero.
				int read;
				do {
					// Resguardar que todavía se esté activo.
					owner.checkInterrupted();
					// Leer hasta el fin del stream o del tamaño pendiente.
					int currentCount = (int) Math.min(fileSize, HttpJobTask.receiveBuffer.length);
					// Conseguir el flujo e ir leyéndolo.
					read = inputStream.read(HttpJobTask.receiveBuffer, 0, currentCount);

					if (read < 0)
						break;
					else {
						fileSize -= read;
						// Actualizar progreso.
						if (owner.task.durationSeconds <= 0)
							// Actualizor y emitir el progreso.
							owner.app.serviceComponents.jobExecutorAgent.advance(historicRemaining, read);
						owner.app.trafficStats.addBytes(0, read);
						// Acumulador.
						owner.state.addBytes(read);
						// Emitir PDU.
						owner.app.subscribers.executorAgentSubscriber.post(Message.MSG_NEW_DATA, owner.task, read, owner.groupId, owner.task.repetition);
					}

				} while (fileSize > 0);
				// Actualiza el tiempo de transferencia.
				owner.state.setTransferResult((System.nanoTime() - startTime) / 1000000L, TaskStatus.Ok);
				// Cerrar el socket de bajada.
				inputStream.close();
			}
			owner.app.config.logger.log(StringUtils.format("Individual transfer %d: Transfer end", index));

		} catch (Exception e) {
			// Solo se registra error si no hubo interrupción.
			if (!Thread.currentThread().isInterrupted()) {
				// An interrupted thread records no result, so stopping the task does not store
				// UnknownError.
				owner.app.config.logger.log(e);
				owner.state.setTransferResult((System.nanoTime() - startTime) / 1000000L, TaskStatus.UnknownError);
			}
		}
	}

	// Para detener.
	public final void disconnect() {
		// Called from the task thread while this thread may still be reading or writing. Does
		// nothing before a connection exists.
		if (connection != null) {
			try {
				// Desconectar.
				connection.disconnect();
			} catch (IllegalStateException e) {
				owner.app.config.logger.log(e);
			} catch (Exception e) {
				owner.app.config.logger.log(e);
			}

			// Cerrar Stream (si existe).
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e1) { }
			}

			// Cerrar Stream (si existe).
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e1) { }
			}
		}
	}

	@Override
	public final void run() {
		// Set once connected, even if the transfer fails, so countStreamDone still wakes the
		// waiting task.
		boolean transferred = false;

		// Colocar el URL como está esperado.
		URL url = null;

		try {
			// Normalizar el URL.
			URL parsedUrl = new URL(urlText);
			// Same normalization as in HttpJobTask.execute.
			String encodedUrl = new URI(parsedUrl.getProtocol(), parsedUrl.getUserInfo(), parsedUrl.getHost(),
					parsedUrl.getPort(), parsedUrl.getPath(), parsedUrl.getQuery(), parsedUrl.getRef()).toASCIIString();
			url = new URL(encodedUrl);
		} catch (Exception e) {
			// Este poar promocionar que se han finalizado las conexiones.
			owner.state.countFinished();
			// Error desconocido.
			owner.state.accessStatus = TaskStatus.UnknownError;
			owner.app.config.logger.log(e);
		}

		if (url != null) {
			try {
				// Intentar conexión al host.
				boolean connected = connect(url);

				if (connected) {
					transferred = true;
					// Transferir estando conectado.
					transfer();
				}
			} catch (Exception e) {
				owner.app.config.logger.log(e);
			}
			// Tratar de cerrar.
			disconnect();
		}

		// Contar si en efecto se realizó la transferencia.
		if (transferred) {
			owner.app.config.logger.log(StringUtils.format("Individual transfer %d: finished", index));
			// The first call here releases the wait in HttpJobTask.transfer.
			owner.state.countStreamDone();
		} else {
			// Failed threads were already counted through countFinished.
			owner.app.config.logger.log(StringUtils.format("Individual transfer %d: not connected and finished", index));
		}
	}
};
