package ch.dorlevan.nxdroid.core.logging3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Runs logcat once with the given arguments, copies its output into the owner's file stream, then
 * closes that stream.
 */
final class LogcatReader extends Thread{
        
         /**
         * the {@link LogcatLog} owning this logcat reader.
         */
	final LogcatLog owner;
        
        /**
         * holds the arguments which are passed to logcat
         */
        private Vector commandArgs = null;

        /**
         * Creates a new instance of {@link LogcatReader}
         *
         * @param owner The owning Logcatlog
         * @param args the arguments passed to logcat
         */
        public LogcatReader(LogcatLog owner, String... args){
                super();
                this.owner = owner;
                //concatenate arguments
                this.commandArgs = new Vector();
                // exec() takes the first array element as the program, so "logcat" must come
                // before the arguments.
                commandArgs.add("logcat");
                for (int i = 0; i < args.length; i++) {
                        commandArgs.add(args[i]);
                }
        }


        /**
         * The thread which reads Logcat
         */
        public final void run() {
                Process p = null;
                BufferedReader reader = null;
                // read the logs directly via exec()
                try{
                        //start the process
                        p = Runtime.getRuntime().exec(
                                (String[])(commandArgs.toArray(new String[] {}))
                        );

                        //read the input
                        reader = new BufferedReader(
                                new InputStreamReader(p.getInputStream()));

                        String rawEntry;
                        // Lines are copied only if the owner's file is open. readLine strips line
                        // ends, so "\n" is written back after each line.
                        if (this.owner.output != null) {
                                //read until the end of the stream
                                while ((rawEntry = reader.readLine()) != null) {
                                        // Written straight to the stream, bypassing log: no
                                        // timestamps, no fileSize count and no rotation.
                                        this.owner.output.write(rawEntry.getBytes());
                                        this.owner.output.write("\n".getBytes());
                                }
                                //flush the output
                                this.owner.output.flush();
                        }
                        //close the reader
                        reader.close();

                }catch(IOException e){
                }finally{
                        if (reader != null) {
                                try {
                                        reader.close();
                                } catch (IOException e) {
                                }
                        }
                }
                // The process is destroyed only if this thread is interrupted while waiting for it
                // to exit.
                try {
			if (p != null) {
			        p.waitFor();
			}
		} catch (InterruptedException e) {
			// kill logcat only when interrupted while waiting for it
			p.destroy();
		}
                
                // Closing sets the owner's output to null, so later log calls on the owner
                // write nothing to the file.
                if (this.owner.self != null) {
                        //closes the stream
                        this.owner.self.close();
                }
        }
}
