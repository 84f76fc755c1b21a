/*
 * Plain mutable holder for a one-shot task's key parts, fire time and payload; each getter returns
 * the stored reference itself, so a caller that edits the returned map changes this task's data.
 */
package cysalia.task;

import java.util.Date;
import java.util.Map;

/**
 * 定时一次性任务: 以type+id为标识, 在endTime执行, map为任务数据
 */
public class OnceTask {
	private String id;
	private String type;
	private Date endTime;
	private Map<String, Object> map;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
