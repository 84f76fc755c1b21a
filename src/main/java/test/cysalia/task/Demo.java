/*
 * Starts the scheduler and queues a one-shot OnceJob for a meeting task whose data map carries a
 * user id and a Student. The scheduler's threads keep running after main returns, so the job can
 * still fire.
 */
package test.cysalia.task;

import java.util.Calendar;
import java.util.HashMap;

import cysalia.task.OnceTask;
import cysalia.task.TaskUtil;

public class Demo {

	public static void main(String[] args) {
		TaskUtil.start();
		OnceTask task = new OnceTask();
		task.setId("1");
		task.setType("meeting");
		Calendar calendar = Calendar.getInstance();
		calendar.set(2017, Calendar.NOVEMBER, 30, 22, 1);
		task.setEndTime(calendar.getTime());
		task.setMap(new HashMap<String, Object>());
		task.getMap().put("id", "user01");
		Student student = new Student();
		student.setName("示例学生");
		task.getMap().put("student", student);
		TaskUtil taskUtil = new TaskUtil();
		taskUtil.addOnce(new OnceJob(), task);
	}

}
