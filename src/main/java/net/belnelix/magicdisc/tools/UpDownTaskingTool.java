/*
 * Tracks the upload and download tasks currently running in two static in-memory lists and
 * reconciles them with unfinished tasks stored in the database. getInstance must be called first
 * to create the lists. Tasks are added when started and removed by id or by object, but removals
 * are skipped while isOpenList is true. queryAllingTaskGT restarts each stored unfinished task of
 * a device that is missing from its list, and posts an event for each one already present.
 */
package net.belnelix.magicdisc.tools;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.belnelix.magicdisc.entity.DevicesEntity;
import net.belnelix.magicdisc.entity.TaskUpDownEntity;
import net.belnelix.magicdisc.evententity.MainActivityEvent;

import org.greenrobot.eventbus.EventBus;

public class UpDownTaskingTool {

	public static volatile boolean isOpenList = false;//为true时跳过删除操作，避免list在使用时被删除

	private static List<TaskUpDownEntity> upingEntities;
	private static List<TaskUpDownEntity> downingEntities;

	private UpDownTaskingTool() {
		// Only getInstance calls this constructor; it replaces both lists with empty ones.
		upingEntities = new ArrayList<TaskUpDownEntity>();
		downingEntities = new ArrayList<TaskUpDownEntity>();
	}

	public static void getInstance() {
		// If either list is null, both are recreated, which drops any entries in the other.
		if (upingEntities == null || downingEntities == null) {
			new UpDownTaskingTool();
		}
	}

	//单个设备，查询未完成的任务，不在列表中的重新开始
	public static void queryAllingTaskGT(DevicesEntity entity) {
		int logDevType = 100;
		// Picks which stored tasks match: 110 for a shared device with sauthority 2, otherwise
		// 100.
		if (entity.isShareDevice && entity.sauthority == 2) {
			logDevType = 110;
		}
		// Selects rows of this device that are not finished and carry the chosen logDevType.
		QueryBuilder<TaskUpDownEntity> query = new QueryBuilder<>(TaskUpDownEntity.class)
				.whereEquals("dev_mac", entity.dev_mac)
				.whereAppendAnd()
				.whereEquals("isFinish", false)
				.whereAppendAnd()
				.whereEquals("logDevType", logDevType);
		List<TaskUpDownEntity> taskUpDownEntities = LiteOrmTool.query(query);

		if (taskUpDownEntities == null || taskUpDownEntities.isEmpty()) {
			return;
		}

		for (TaskUpDownEntity deviceTask : taskUpDownEntities) {
			if (deviceTask.isUpload) {
				boolean isInList = false;
				for (TaskUpDownEntity tud : upingEntities) {
					// Matches by id, not by object identity, since database rows are new objects.
					if (tud.id == deviceTask.id) {
						isInList = true;
						break;
					}
				}
				if (!isInList) {
					deviceTask.reStartUpDown(entity, true);
				}else{
					EventBus.getDefault().post(new MainActivityEvent(2, true));//可能会被执行很多次
				}
			} else {
				boolean isInList = false;
				for (TaskUpDownEntity tud : downingEntities) {
					if (tud.id == deviceTask.id) {
						isInList = true;
						break;
					}
				}
				if (!isInList) {
					deviceTask.reStartUpDown(entity, true);
				}else{
					EventBus.getDefault().post(new MainActivityEvent(2, true));//可能会被执行很多次
				}
			}
		}
	}

	public static void addUping(TaskUpDownEntity task) {
		upingEntities.add(task);
	}

	public static void addDowning(TaskUpDownEntity task) {
		downingEntities.add(task);
	}

	public static void removeUp(int TaskId) {
		// While the flag is set the call returns at once and the task stays in the list.
		if (isOpenList) return;
		for (TaskUpDownEntity task : upingEntities) {
			if (task.id == TaskId) {
				// Removing inside the for-each works only because return follows at once;
				// continuing the loop would throw ConcurrentModificationException.
				upingEntities.remove(task);
				return;
			}
		}
	}

	public static void removeDown(int TaskId) {
		if (isOpenList) return;
		for (TaskUpDownEntity task : downingEntities) {
			if (task.id == TaskId) {
				downingEntities.remove(task);
				return;
			}
		}
	}

	public static void removeUp(TaskUpDownEntity task) {
		if (isOpenList) return;
		// List.remove(Object) drops the first element equal to task.
		upingEntities.remove(task);
	}

	public static void removeDown(TaskUpDownEntity task) {
		if (isOpenList) return;
		downingEntities.remove(task);
	}

	public static void cleanFinishTask() {
		// Finished tasks are gathered first and removed afterwards so the list is not changed
		// while it is being iterated. Unlike the remove methods, this ignores isOpenList.
		List<TaskUpDownEntity> tmp = new ArrayList<>();
		for (TaskUpDownEntity tudE : upingEntities) {
			if (tudE.isFinish) {
				tmp.add(tudE);
			}
		}
		for (TaskUpDownEntity tudE : tmp) {
			upingEntities.remove(tudE);
		}
		tmp.clear();

		for (TaskUpDownEntity tudE : downingEntities) {
			if (tudE.isFinish) {
				tmp.add(tudE);
			}
		}
		for (TaskUpDownEntity tudE : tmp) {
			downingEntities.remove(tudE);
		}
		tmp.clear();
	}

	public static List<TaskUpDownEntity> getUpingEntities() {
		// Returns the live list, so a caller's changes affect the tracked tasks.
		return upingEntities;
	}

	public static List<TaskUpDownEntity> getDowningEntities() {
		return downingEntities;
	}

	public static boolean isTasking() {
		// True while either list holds any task, finished ones included until cleanFinishTask
		// runs.
		return !upingEntities.isEmpty() || !downingEntities.isEmpty();
	}

	public static void pauseAllTask() {
		// Pauses each tracked task but leaves it in its list.
		if (!upingEntities.isEmpty()) {
			for (TaskUpDownEntity entity : upingEntities) {
				entity.pauseTask();
			}
		}
		if (!downingEntities.isEmpty()) {
			for (TaskUpDownEntity entity : downingEntities) {
				entity.pauseTask();
			}
		}
	}
}
