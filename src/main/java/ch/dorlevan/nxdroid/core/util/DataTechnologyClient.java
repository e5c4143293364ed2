/*
 * Sends a requested data technology code as one int to port 12346 on the local host and reads one
 * int back, which it returns as the previous technology. Any failure is logged and yields -1. The
 * streams and the socket are closed in every case.
 */
package ch.dorlevan.nxdroid.core.util;

import ch.dorlevan.nxdroid.core.NxCore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * DataTechnology Client, responsable for setting the new data technology through a local socket.
 */
public final class DataTechnologyClient {
    /**
     * Fetched once when the class loads and used only for logging.
     */
    private static NxCore core = NxCore.getInstance();

    /**
     * Set Data technology.
     *
     * @param dataTechnology Data Technology to be used.
     * @return previous data technology, or -1 on failure
     */
    public static int setDataTechnology (int dataTechnology) {
        // Created unconnected outside the try so the finally block can close it even when connect
        // fails.
        Socket clientSocket = new Socket();
        DataInputStream dataInputStream = null;
        DataOutputStream dataOutputStream = null;

        int newDataTechnology;
        int oldDataTechnology = -1;

        try {
            clientSocket.connect(new InetSocketAddress(InetAddress.getLocalHost(), 12346));

            dataInputStream = new DataInputStream(clientSocket.getInputStream());
            dataOutputStream = new DataOutputStream(clientSocket.getOutputStream());

            // Enviar Data Technology
            dataOutputStream.writeInt(dataTechnology);

            // ler Data Technology
            newDataTechnology = dataInputStream.readInt();

            core.config.logger.log("Data Technology set to: " + dataTechnology + " Old Data Techology: "
                    + newDataTechnology);
            // Reached only after readInt returns, so any exception before this leaves -1. For
            // example, sending 3 and getting back 1 returns 1.
            oldDataTechnology = newDataTechnology;

        } catch (ConnectException e) {
            // This catch must come before the general Exception catch, because Java rejects a
            // subclass catch placed after its superclass.
            core.config.logger.log("Error connecting to localhost through the port 12346");

        } catch (Exception e) {
            core.config.logger.log(e);

        } finally {
            // The streams are still null if connect threw. Each close has its own try so one
            // failure does not skip the rest.
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();

                } catch (Exception e) {
                	core.config.logger.log(e);
                }
            }

            if (dataInputStream != null) {
                try {
                    dataInputStream.close();

                } catch (Exception e) {
                	core.config.logger.log(e);
                }
            }

            try {
                clientSocket.close();

            } catch (Exception e) {
            	core.config.logger.log(e);
            }
        }

        return oldDataTechnology;
    }
}
