/*
 * Holds four process-wide executors and routes Runnables to them: a cached pool that grows on
 * demand, a two-thread pool for general work, and single-thread pools for uploads and downloads.
 * Because the upload and download pools each have one thread, tasks of the same kind run one after
 * another in submission order, and every queue is unbounded.
 */
package net.belnelix.magicdisc.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class LiteGoTool {

    private LiteGoTool() {
    }

    /**
     * 普通任务的线程池，限定2个线程，队列不限
     */
    private static final ExecutorService commonExecutor = Executors.newFixedThreadPool(2);
    /**
     * 上传任务的线程池，限定1个线程，队列不限
     */
    private static final ExecutorService uploadExecutor = Executors.newFixedThreadPool(1);
    /**
     * 下载任务的线程池，限定1个线程，队列不限
     */
    private static final ExecutorService downloadExecutor = Executors.newFixedThreadPool(1);

    /**
     * 无限线程的线程池
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    public static void cachedExecute(Runnable r){
        threadPool.execute(r);
    }

    public static Future<?> cachedExecute2(Runnable r){
        return threadPool.submit(r);
    }

    public static void execute(Runnable r) {
        commonExecutor.execute(r);
    }

    public static void executeDownload(Runnable r) {
        downloadExecutor.execute(r);
    }

    public static void executeUpload(Runnable r) {
        uploadExecutor.execute(r);
    }
}
