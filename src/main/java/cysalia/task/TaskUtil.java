/*
 * Wraps one shared Quartz scheduler to start and stop it and to schedule and delete one-shot jobs.
 * A job and its trigger share one key, made by joining a task's type and id, in a group held in
 * static fields. Removal must therefore use the same type, id and group as scheduling. start must
 * run before any scheduled job can fire.
 */
package cysalia.task;

import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskUtil {
	private static Logger log = LoggerFactory.getLogger(TaskUtil.class);
	/**
	 * getScheduler on this factory returns the same named scheduler on every call, so the static
	 * and instance methods all work on one scheduler.
	 */
	private static SchedulerFactory schedulerFactory = new StdSchedulerFactory();

	private static String JOB_GROUP_NAME = "cysalia";
	private static String TRIGGER_GROUP_NAME = "cysalia";

	/**
	 * Changes the group for every instance at once; jobs scheduled under the old group are no
	 * longer reached by either remove.
	 */
	public static void setGroupName(String groupName) {
		JOB_GROUP_NAME = groupName;
		TRIGGER_GROUP_NAME = groupName;
	}

	/**
	 * Holds the reason for this instance's last failed addOnce; nothing else sets it.
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	// 任务标识: type+id
	private String getJobId(String id, String type) {
		// Type comes first, so type "meeting" with id "1" gives the key "meeting1".
		return type + id;
	}

	/**
	 * 启动Scheduler
	 */
	public static boolean start() {
		try {
			Scheduler scheduler = schedulerFactory.getScheduler();
			scheduler.start();
			log.info("====计时服务已启动=====");
			return true;
		} catch (SchedulerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 停止Scheduler
	 */
	public static boolean stop() {
		try {
			Scheduler scheduler = schedulerFactory.getScheduler();
			if (!scheduler.isShutdown()) {
				scheduler.shutdown();
			}
			return true;
		} catch (SchedulerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 标识为<b>type+id</b>的定时一次性任务
	 * 
	 * @param job
	 *            一次性任务
	 * @param task
	 *            task任务
	 * @return true:成功;false:失败
	 */
	public boolean addOnce(Job job, OnceTask task) {
		String newId = getJobId(task.getId(), task.getType());
		// Only the job's class is registered; Quartz builds its own instance for each run, so
		// state on the passed object is not carried over.
		JobDetail jobDetail = JobBuilder.newJob(job.getClass()).withIdentity(newId, JOB_GROUP_NAME).build();
		if (task.getMap() != null && !task.getMap().isEmpty()) {
			jobDetail.getJobDataMap().putAll(task.getMap());
		}

		// A trigger with a start time and no repeat schedule fires once, at the task's end time.
		Trigger trigger = TriggerBuilder.newTrigger().withIdentity(newId, TRIGGER_GROUP_NAME).startAt(task.getEndTime())
				.build();

		try {
			Scheduler scheduler = schedulerFactory.getScheduler();
			// Scheduling a key that already exists throws, so a second add for the same type and
			// id returns false.
			scheduler.scheduleJob(jobDetail, trigger);
			return true;
		} catch (SchedulerException e) {
			e.printStackTrace();
			setMessage("创建Scheduler异常");
			return false;
		}
	}

	/**
	 * 根据Job,Trigger的Id 标识移除一次性任务
	 * 
	 * @param jobId
	 *            taskId
	 * @return true:成功;false:失败
	 */
	public boolean remove(String jobId) {
		// jobId must be the joined key, such as "meeting1"; the method returns true whenever no
		// exception occurs, even when no job has this key.
		TriggerKey triggerKey = TriggerKey.triggerKey(jobId, TRIGGER_GROUP_NAME);
		JobKey jobKey = JobKey.jobKey(jobId, JOB_GROUP_NAME);
		try {
			Scheduler sched = schedulerFactory.getScheduler();
			sched.pauseTrigger(triggerKey);
			sched.unscheduleJob(triggerKey);
			sched.deleteJob(jobKey);
			return true;
		} catch (SchedulerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 根据Job,Trigger的Id type+id 标识移除一次性任务
	 * 
	 * @param id
	 *            任务的业务id
	 * @param type
	 *            任务的类型
	 * @return true:成功;false:失败
	 */
	public boolean remove(String id, String type) {
		String newId = getJobId(id, type);
		TriggerKey triggerKey = TriggerKey.triggerKey(newId, TRIGGER_GROUP_NAME);
		JobKey jobKey = JobKey.jobKey(newId, JOB_GROUP_NAME);
		try {
			Scheduler sched = schedulerFactory.getScheduler();
			sched.pauseTrigger(triggerKey);
			sched.unscheduleJob(triggerKey);
			sched.deleteJob(jobKey);
			return true;
		} catch (SchedulerException e) {
			e.printStackTrace();
			return false;
		}
	}

}
