/*
 * Carries either a task's result value or the exception it raised, in two package-visible fields.
 */
package com.talvetra.gamesdk.http.manager;

/**
 * BaseTask/DownTask 的异步结果：没有异常时 error 为 null，否则 data 为 null。
 */
public class TaskResult<Result> {
	Result data;
	Exception error;
}
