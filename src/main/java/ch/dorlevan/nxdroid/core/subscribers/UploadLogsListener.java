/*
 * Turns upload callbacks into percentage values. onUploadStarted splits 100 points per file into
 * server, FTP and processing steps, the byte callbacks set currentProgress within one step, and
 * the end callbacks rebuild overallProgress from the done counters. Each *UploadStarted call must
 * come before its byte callbacks, since they divide by the totalBytes it sets.
 */
package ch.dorlevan.nxdroid.core.subscribers;

import android.os.Handler;

import ch.dorlevan.nxdroid.core.FtpLogUploader;
import ch.dorlevan.nxdroid.core.NxCore;

public class UploadLogsListener extends Handler implements UploadLogsSubscriber.Listener {

    protected float ftpStepSize;
    protected float serverStepSize;
    protected float processStepSize;
    
    protected int ftpDoneCount;
    protected int serverDoneCount;
    
    protected long totalBytes;
    
    protected float currentProgress;
    protected float overallProgress;
    
    private NxCore core = NxCore.getInstance();
    
    @Override
    public final void onUploadStarted(int nb) {
        
        // Example: nb = 2 with FTP configured gives server 20, FTP 20 and process 10 per file.
        // Without FTP, the server step takes the FTP share and becomes 40. nb = 0 makes every step
        // Infinity.
        if (FtpLogUploader.isConfigEmpty(core.appContext)) {
            serverStepSize = 100 * 0.8f / nb;
            ftpStepSize = 0;
        } else {
            serverStepSize = 100 * 0.4f / nb;
            ftpStepSize = 100 * 0.4f / nb;
        }
        
        processStepSize = 100 * 0.2f / nb;
        
        overallProgress = 0;
        
        serverDoneCount = 0;
        ftpDoneCount = 0;
    }

    @Override
    public final void onFtpBytesSent(int nb) {
        // Example: totalBytes 1000, nb 250 and an FTP step of 20 give 5. totalBytes 0 gives
        // Infinity or NaN.
        currentProgress = (float) nb / totalBytes;
        currentProgress = currentProgress * ftpStepSize;
    }

    @Override
    public final void onFtpUploadEnded() {
        // The first FTP end with no server end yet gives 0 + 0, then 1 × 20 = 20. Any value added
        // by onServerProcessLogEnded before this is overwritten.
        overallProgress = serverStepSize * serverDoneCount + processStepSize * ftpDoneCount;
        
        ftpDoneCount += 1;
        
        overallProgress += ftpStepSize * ftpDoneCount;
    }

    @Override
    public final void onFtpUploadStarted(int nb) {
        totalBytes = (long) nb;
    }

    @Override
    public final void onServerBytesSent(int nb) {
        
        currentProgress = (float) nb / totalBytes;
        currentProgress = currentProgress * serverStepSize;
    }
    
    @Override
    public final void onServerProcessLogEnded() {
        overallProgress += processStepSize;
    }

    @Override
    public final void onServerUploadEnded() {
        overallProgress = ftpStepSize * ftpDoneCount + processStepSize * serverDoneCount;
        
        serverDoneCount += 1;
        
        overallProgress += serverStepSize * serverDoneCount;
    }

    @Override
    public final void onServerUploadStarted(int nb) {
        this.totalBytes = nb;
    }

    @Override
    public final void onUploadEnded() {
    }
    
}
