/*
 * Hook run by ServerCommTask after a successful server sync, outside the service monitor.
 */
package ch.dorlevan.nxdroid.core.service;

interface CompletionCallback {
    public void onComplete();
}
