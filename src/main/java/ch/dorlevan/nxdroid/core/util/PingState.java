/*
 * Parser phases of PingWorker; transitions only move forward, in declaration order.
 */
package ch.dorlevan.nxdroid.core.util;

enum PingState {
    notStarted, started, statistics, ended
};
