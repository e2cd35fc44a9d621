package com.calvodex.eum.agent.schedulingframework;

/**
 * Scheduler of the tasks of an end-user monitoring (EUM) agent. The server keeps a reference to
 * it (AgentUtil.scheduler) but schedules its own agent tasks with the server scheduler.
 */
public class ScheduleManager {

    public ScheduleManager() {
    }
}
