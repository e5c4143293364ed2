package ch.dorlevan.nxdroid.core.subscribers;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;

import java.util.LinkedList;

/**
 * Carries one agent event, its data and two optional values to ExecutorAgentSubscriber.deliver on
 * a pool thread. The values stay boxed and may be null.
 */
final class ExecutorAgentTask implements Runnable {
    
    final ExecutorAgentSubscriber subscriber;
    final ExecutorAgentSubscriber.Message message;
    final LinkedList listeners;
    final AgentEvent agent;
    final Object data;
    final Integer firstValue;
    final Integer secondValue;

    ExecutorAgentTask(ExecutorAgentSubscriber subscriber, ExecutorAgentSubscriber.Message message, LinkedList listeners, AgentEvent agent, Object data, Integer firstValue, Integer secondValue) {
        this.subscriber = subscriber;
        this.message = message;
        this.listeners = listeners;
        this.agent = agent;
        this.data = data;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void run() {
        ExecutorAgentSubscriber.deliver(message, listeners, agent, data, 
                firstValue, secondValue);
    }
}
