/*
 * Runs TaskUtil's scheduling calls against a live Quartz scheduler that is started once before all
 * tests and stopped after them. RecordJob copies each fired job's data map into the shared FIRED
 * map, and the tests poll that map to see what ran. End times are set relative to now, so each
 * check waits a bounded time for firing. The tests cover payload delivery, duplicate rejection,
 * removal, group names, restart, and what Demo prints.
 */
package cysalia.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

import test.cysalia.task.Demo;

public class TaskUtilTest {
	/**
	 * Job threads write here while the test thread reads, hence the concurrent map. Entries are
	 * never cleared, so each test uses its own job names (add1, dup1, remove2, group1).
	 */
	private static final Map<String, JobDataMap> FIRED = new ConcurrentHashMap<String, JobDataMap>();

	public static class RecordJob implements Job {
		@Override
		public void execute(JobExecutionContext context) {
			// Keyed by job name, which the tests expect to be type followed by id: type add with
			// id 1 gives add1.
			FIRED.put(context.getJobDetail().getKey().getName(), context.getJobDetail().getJobDataMap());
		}
	}

	private final TaskUtil taskUtil = new TaskUtil();

	@BeforeClass
	public static void startScheduler() {
		assertTrue(TaskUtil.start());
	}

	@AfterClass
	public static void stopScheduler() {
		TaskUtil.stop();
	}

	/**
	 * The tests assume this returns the same scheduler TaskUtil starts, so they can query job keys
	 * and state directly.
	 */
	private static Scheduler scheduler() throws Exception {
		return new StdSchedulerFactory().getScheduler();
	}

	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// This polls every 100 ms up to 50 times, about 5 s. The final check then reports the
		// state at the end, so a false result means the condition never held during the whole
		// wait.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	private static OnceTask task(String type, String id, long delayMillis) {
		OnceTask task = new OnceTask();
		task.setType(type);
		task.setId(id);
		// The fire time is now plus delayMillis. The map stays null unless the caller sets one.
		task.setEndTime(new Date(System.currentTimeMillis() + delayMillis));
		return task;
	}

	@Test
	public void demoPrintsTheDataHandedToOnceJob() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream original = System.out;
		// Output is captured as UTF-8 so the Chinese name compares correctly; the finally block
		// restores System.out even if Demo or the wait fails.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Demo.main(new String[0]);
			// Demo's job prints from a scheduler thread, so the test waits for the output instead
			// of reading it at once.
			assertTrue(waitFor(() -> out.toString().contains("student.name=")));
		} finally {
			System.setOut(original);
		}
		String printed = out.toString("UTF-8");
		assertTrue(printed, printed.contains("id=user01"));
		assertTrue(printed, printed.contains("student.name=示例学生"));
	}

	@Test
	public void addOnceFiresAtEndTimeWithTheTaskMap() throws Exception {
		OnceTask withMap = task("add", "1", 1000);
		withMap.setMap(new HashMap<String, Object>());
		withMap.getMap().put("a", 1);
		withMap.getMap().put("b", "x");
		assertTrue(taskUtil.addOnce(new RecordJob(), withMap));
		assertTrue(taskUtil.addOnce(new RecordJob(), task("add", "2", 1000)));

		assertTrue(waitFor(() -> FIRED.containsKey("add1") && FIRED.containsKey("add2")));
		assertEquals(1, FIRED.get("add1").get("a"));
		assertEquals("x", FIRED.get("add1").get("b"));
	}

	@Test
	public void addOnceOfAScheduledKeyFails() throws Exception {
		assertTrue(taskUtil.addOnce(new RecordJob(), task("dup", "1", 60000)));
		assertFalse(taskUtil.addOnce(new RecordJob(), task("dup", "1", 60000)));
		// A second add with the same type and id returns false and leaves this message.
		assertEquals("创建Scheduler异常", taskUtil.getMessage());
		// This removes the 60-second task so it does not stay scheduled for later tests.
		taskUtil.remove("1", "dup");
	}

	@Test
	public void removeByIdAndTypeOrByKeyDropsTheTask() throws Exception {
		assertTrue(taskUtil.addOnce(new RecordJob(), task("remove", "1", 1000)));
		assertTrue(taskUtil.addOnce(new RecordJob(), task("remove", "2", 1000)));
		assertTrue(taskUtil.remove("1", "remove"));
		assertTrue(taskUtil.remove("remove2"));

		// cysalia is the group used unless setGroupName changes it.
		assertFalse(scheduler().checkExists(JobKey.jobKey("remove1", "cysalia")));
		assertFalse(scheduler().checkExists(JobKey.jobKey("remove2", "cysalia")));
		// The wait runs its full 5 s, well past the 1 s end time, to show that neither removed
		// task fired.
		assertFalse(waitFor(() -> FIRED.containsKey("remove1") || FIRED.containsKey("remove2")));
	}

	@Test
	public void setGroupNameAppliesToTasksAddedAfterwards() throws Exception {
		TaskUtil.setGroupName("other");
		try {
			assertTrue(taskUtil.addOnce(new RecordJob(), task("group", "1", 60000)));
			assertTrue(scheduler().checkExists(JobKey.jobKey("group1", "other")));
			taskUtil.remove("1", "group");
		} finally {
			// The group setting is static and outlives this test, so it is reset here to keep
			// other tests' key checks valid.
			TaskUtil.setGroupName("cysalia");
		}
	}

	@Test
	public void stopShutsDownAndStartRunsAgain() throws Exception {
		Scheduler running = scheduler();
		assertTrue(TaskUtil.stop());
		assertTrue(running.isShutdown());
		// A shut-down Quartz scheduler cannot restart, so scheduler() is queried again for the one
		// that is now running.
		assertTrue(TaskUtil.start());
		assertTrue(scheduler().isStarted());
		assertFalse(scheduler().isShutdown());
	}
}
