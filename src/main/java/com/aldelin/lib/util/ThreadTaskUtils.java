/*
 * Helpers for telling whether code runs on the main thread, for creating executors, and for
 * handing runnables to them or to the main looper. The executeIn... overloads that shut down shut
 * the pool right after submitting, so the task still runs but the pool takes nothing more and ends
 * once it is done. The scheduling helpers leave shutdown to the caller.
 */
package com.aldelin.lib.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadTaskUtils {

    /**
     * 获取Android系统的主线程
     */
    public static Thread getMainThread() {
        return Looper.getMainLooper().getThread();
    }

    /**
     * 获取Android系统的主线程Id
     */
    private static long getMainThreadId() {
        return getMainThread().getId();
    }

    /**
     * 是否在主线程中执行
     */
    public static boolean isRunInMainThread() {
        // A thread without a looper gets null from myLooper, so it reports false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 获取单线程执行器ExecutorService, 需要在使用完毕后调用shutdown()方法
     */
    public static ExecutorService getSingleThread() {
        ThreadFactory namedThreadFactory = Executors.defaultThreadFactory();
        // The pool has one worker and a queue of 1024. With the worker busy and 1024 tasks
        // waiting, a further execute throws RejectedExecutionException under the default abort
        // policy.
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024), namedThreadFactory);
    }

    /**
     * 提交到单线程池执行
     */
    public static void executeInSingleThread(Runnable runnable) {
        ExecutorService threadPool = getSingleThread();
        threadPool.execute(runnable);
        threadPool.shutdown();
    }

    /**
     * 提交到单线程池执行
     */
    public static void executeInSingleThread(ExecutorService threadPool, Runnable runnable) {
        // The pool passed in is shut down too, so the caller cannot submit to it again afterwards.
        threadPool.execute(runnable);
        threadPool.shutdown();
    }

    /**
     * 获取任务调度的ScheduledExecutorService
     */
    public static ScheduledExecutorService getScheduledThreadPool(int nThreads) {
        return Executors.newScheduledThreadPool(nThreads);
    }

    /**
     * 以固定频率周期执行runnable
     *
     * @param initialDelay 首次延时(毫秒数)
     * @param period       周期(毫秒数)
     */
    public static void scheduleAtFixedRate(ScheduledExecutorService threadPool, Runnable runnable, long initialDelay, long period) {
        // Each run is timed from the start of the previous one. A run that overruns delays the
        // next one instead of overlapping it, and a run that throws stops all later runs.
        threadPool.scheduleAtFixedRate(runnable, initialDelay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * 获取指定时间后执行runnable
     *
     * @param delay 延时(毫秒数)
     */
    public static void scheduleAtDelayTime(ScheduledExecutorService threadPool, Runnable runnable, long delay) {
        threadPool.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 获取多线程执行器ExecutorService, 需要在使用完毕后调用shutdown()方法
     */
    public static ExecutorService getFixedThreadPool(int nThreads) {
        return Executors.newFixedThreadPool(nThreads);
    }

    /**
     * 提交到限定的多线程池执行, 当提交到线程池的所有线程执行完毕后，需要调用线程池的shutdown()方法以回收资源
     *
     * @param nThreads :线程池线程最大数
     */
    public static void executeInFixedThread(ExecutorService threadPool, Runnable runnable, int nThreads) {
        // This leaves the pool running; the caller must shut it down once all tasks are done.
        threadPool.execute(runnable);
    }

    /**
     * 新建限定的多线程池并提交执行, 任务执行完毕后该线程池会被shutdown
     *
     * @param nThreads :线程池线程最大数
     */
    public static void executeInFixedThread(Runnable runnable, int nThreads) {
        // Each call creates a new pool; shutdown lets the task finish and then releases its
        // threads.
        ExecutorService threadPool = Executors.newFixedThreadPool(nThreads);
        threadPool.execute(runnable);
        threadPool.shutdown();
    }

    /**
     * Post任务到主线程执行
     */
    public static void postOnMainThread(Runnable runnable) {
        // The runnable is queued even when the caller is already on the main thread. It runs after
        // the current message finishes, and this call returns at once.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mainThreadHandler.post(runnable);
    }

}
