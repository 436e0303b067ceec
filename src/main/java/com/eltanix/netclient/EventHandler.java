/*
 * Uploads the files in uploadPath one at a time through WebServiceClient.postContent, deletes each
 * file once it is sent, and enforces a daily kilobyte cap. onEvent is the only trigger. Its first
 * call starts the single background thread. Later calls read the shared volatile flags, and they
 * may notify uploadLock to wake the thread after a finished pass, a spent quota or a request to
 * rescan. The thread lists and sorts the folder, works through the names from last to first, and
 * starts a new pass whenever the folder holds more names than it counted. The day's total is saved
 * to a file as date:KB, so a restart on the same day keeps counting from it.
 */
package com.eltanix.netclient;

import android.util.Log;

import com.eltanix.nlu.sr.SharedConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * 上传日志音频文件
 * 
 */
public class EventHandler {

	private static final String TAG = "EventHandler_HybridSR";
	private static boolean firstTime = true;// 线程是否第一次启动
	private static volatile int availableFilesCount = 0; // 查找到的可用文件数目
	private static volatile int needUploadFilesCount = 0; // 需要上传的文件数目

	private static ArrayList<String> logFileNames = new ArrayList<String>(); // D2文件夹名
	private static ArrayList<String> audioFileNames = new ArrayList<String>(); // D1文件夹名
	// 全部文件名
	private static ArrayList<String> allFileNames = new ArrayList<String>();

	/**
	 * 100 * 1024 KB = 100 MB. It is compared with dailyUploadCurrentSize, which is summed in KB.
	 */
	private static int dailyUploadMaxSize = 100 * 1024; // 每天上传日志音频文件大小默认值
	private static int dailyUploadCurrentSize;// 当天已经上传的大小，文件内容为：当天日期（yyyy-MM-dd）:已经上传的文件总大小（单位
												// KB）
	private static volatile boolean hasReachedUploadMaxSize = false; // 文件上传已经达到每天最大程度标志

	private static int networkSpeed; // 回包计算后网络速度

    /** 加锁，中断和暂停文件上传的时候需要阻塞子线程 */
    private static Object uploadLock = new Object();
	/** 暂停标志 */
	private static volatile boolean pause = false;
	/** 已经查找了可用的上传文件并完成排序 */
	private static volatile boolean filesHasSorted = false;
	/** 上传线程结束等待标志，onEvent时根据此标志需要释放锁，继续查找可用的上传文件 */
	private static volatile boolean lastUploadAllFinishWait = false;

	private static boolean isUpload = true; // 是否允许上传
    private static boolean isLog = false; // 是否需要输出控制台log日志

    private static String uploadPath = "/mnt/sdcard/eltanix/offline/"; // 本地保存路径
    
    /**
     * Returns false only when uploads are disabled or the daily cap has been reached, and true on
     * every other path. The checks run in a fixed order. An MTK app id turns uploads off, and
     * nothing here turns them back on. A pending pause is cleared next. The first call only starts
     * the thread. A thread that waits after a finished pass is woken before any quota is
     * recomputed.
     */
    public static boolean onEvent() {
    	if (SharedConstants.VALUE_PARAM_ELTANIX_APP_ID.equals("MTK")) { // 是MTK平台不予上传
    		isUpload = false;
    	}

		// 不允许上传时直接返回
		if (isUpload == false)
			return false;

		if (isLog)
			Log.d(TAG, "onEvent");

		if (pause) { // 停止上传，同时线程在等待，需要唤醒线程
			if (isLog)
				Log.d(TAG, "has paused ,so notify");
			pause = false;
			synchronized (uploadLock) {
                uploadLock.notify(); // 唤醒线程
			}
		}

		// firstTime is cleared before start(), so the thread is started at most once, even if
		// start() throws. The starting quota of 1000 allows up to 1000 attempts, successful or
		// failed, before another event is needed.
		if (firstTime) {
			if (isLog)
				Log.d(TAG, "first call onEvent,so start uploadthread");
			firstTime = false;
			needUploadFilesCount = 1000; // 初始化为1000
			try {
				thread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		if (lastUploadAllFinishWait) { // 上传线程已全部上传完毕并在等待
			synchronized (uploadLock) {
				lastUploadAllFinishWait = false;
                uploadLock.notify(); // 唤醒线程，继续查找新上载文件
			}
			return true;
		}

		if (hasReachedUploadMaxSize) { // 已经达到每天上传的最大限制
			if (isLog)
				Log.d(TAG, "Has reached the maximum limit of the number ");
			return false;
		}

		// This flag stays false until the thread's first listing finishes, so earlier events
		// change no counts.
		if (!filesHasSorted) {
			if (isLog)
				Log.d(TAG, "files are sorting");
			return true;
		}

		if (availableFilesCount == 0) {
			if (isLog)
				Log.d(TAG, "no file can upload,so resort to find new files to  upload");
			synchronized (uploadLock) {
                uploadLock.notify(); // 唤醒线程，重新查找新上载文件
			}
			return true;
		}

        // An unfinished quota is left unchanged, so repeated events do not keep topping it up.
        if (needUploadFilesCount > 0) {
			if (isLog)
				Log.d(TAG,"needUploadFilesCount > 0，do not change it's value");
			return true;
		}
		
		// The quota is 100, capped at the number of files left. For example, 30 files left gives a
		// quota of 30, and 250 files left gives 100.
		needUploadFilesCount = 100; // 重新设置需要上传的文件数目
		
		if (needUploadFilesCount > availableFilesCount) {
			needUploadFilesCount = availableFilesCount;
		}

		if (needUploadFilesCount == 0) {
			needUploadFilesCount = 1;
		}

		if (isLog)
			Log.d(TAG, "needUploadFilesCount = 0，reCompute it's value with the net Speed：" + needUploadFilesCount);

		if (isLog) Log.d(TAG, "nofity can upload");
		synchronized (uploadLock) {
            uploadLock.notify(); // 唤醒线程
		}

		return true;
	}

    /** 暂停功能未启用，仅输出日志 */
    public static void pause() {
		if (isLog)
			Log.d(TAG, "set to pause upload，pause = true");
    }

    /**
     * 设置Aid和上传路径，上传路径根据下发配置文件相应的进行更改，需要调用此函数
     *
     * @param aid aid
     * @param path 上传路径
     */
    public static void setAidAndPath(String aid, String path) {
		// A null argument keeps the current value. File paths are built as uploadPath plus a file
		// name, so a new path needs a trailing separator, as the default has.
		if (aid != null) {
			SharedConstants.VALUE_PARAM_ELTANIX_APP_ID = aid;
		}

		if (path != null) {
            uploadPath = path;
		}
	}

    /** 日志音频文件上传线程，由onEvent启动后，再次调用onEvent时会通过uploadLock将其唤醒 */
    private static Thread thread = new Thread() {
		private static final String TAG = "EventHandler";
		// strToday is read again before each upload is added, so a run that crosses midnight starts
		// a new day's total.
		private File uploadSizeFile = new File("/mnt/sdcard/eltanix/upload.siz"); // 记录当天已上传大小的文件
		private String strToday = today();// 获取当天日期
		// This is the start time of the current upload, and networkSpeed is computed from it.
		private long milis;

		private String today() {
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		}

		@Override
		public void run() {
			if (isLog)
			    Log.d(TAG, "the Thread of upload is started");

			// The saved total is loaded before the first pass, so the cap also counts earlier
			// uploads from the same day.
			getTodayHasUploadedSize();

			while (true) {

				// 首先判断d和d1文件夹下是否有文件，如果都没有，则等待阻塞。如果有文件，则拼凑好队列，等待上传
				if (isLog) Log.d(TAG, "sort for d1 and d2 floder");
				// The lists are rebuilt on every pass, so deleted files drop out and new files
				// come in.
				EventHandler.allFileNames.clear();
				EventHandler.audioFileNames.clear();
				EventHandler.logFileNames.clear();
				File d = null, d1;
				// 获取文件路径
				d = new File(uploadPath);
				d1 = new File(uploadPath);

				if (d1.list() != null) {
					EventHandler.audioFileNames.addAll(Arrays.asList(d1.list()));
					Collections.sort(EventHandler.audioFileNames);
					EventHandler.allFileNames.addAll(EventHandler.audioFileNames);
				}
				if (d.list() != null && !d.equals(d1)) {
					EventHandler.logFileNames.addAll(Arrays.asList(d.list()));
					Collections.sort(EventHandler.logFileNames);
					EventHandler.allFileNames.addAll(EventHandler.logFileNames);
				}

				// The per-file check compares against this baseline count.
				EventHandler.availableFilesCount = EventHandler.allFileNames.size();
				EventHandler.filesHasSorted = true; // 重新计算files标志
				if (isLog)
					Log.d(TAG, "d1 and d2 floder sort ok，find files number=：" + EventHandler.availableFilesCount);
				
				// Indices count down from the end, so the file whose name sorts last is tried
				// first.
				int i = EventHandler.allFileNames.size() - 1;
				while (true) {

					if (i < 0) {
						// 全部文件已处理，等待onEvent唤醒后重新查找
						if (isLog)
							Log.d(TAG, "all files uploaded，wait。");
						// The flag is set under the lock before wait() releases it. onEvent
						// notifies under the same lock, so its wake-up cannot land between setting
						// the flag and waiting.
						synchronized (uploadLock) {
							try {
								lastUploadAllFinishWait = true;
		                        uploadLock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// After the wake-up, break returns to the outer loop for a fresh listing.
						break;
					}

					synchronized (uploadLock) {
						// This is an if, not a while. After one wake-up the loop goes on to the
						// folder check without testing the condition again.
						if (pause || EventHandler.needUploadFilesCount <= 0) {
							if(isLog) Log.d(TAG, "pause upload Because pause = " + EventHandler.pause
									+ "，need upload num：" + EventHandler.needUploadFilesCount);
							try {
                                uploadLock.wait(); // 停止上传，等待
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (isLog) Log.d(TAG, "wait wakeup，upload" + EventHandler.allFileNames.size() + "the"
									+ (i + 1) + " file");
						}
					}

					if (isLog)
						Log.d(TAG, "Check for new files finded before uploading.");
					// availableFilesCount drops by one for each deleted file. For example, if 5
					// files are listed and 2 are uploaded, a folder of 3 names matches the count,
					// and 4 names trigger a rescan.
					int currentFileCountd1 = 0; // 当前d1文件夹总数
					int currentFileCountd2 = 0; // 当前d2文件夹总数
					d = new File(uploadPath);
					d1 = new File(uploadPath);
					// 获取当前文件数量
					if (d1.list() != null) {
						currentFileCountd1 = d1.list().length;
					}
					if (d.list() != null && !d.equals(d1)) {
						currentFileCountd2 = d.list().length;
					}
					// Both listings are summed, the same way availableFilesCount was built (a folder
					// is counted once), so a rescan happens only when it holds more names than expected.
					if ((currentFileCountd2 + currentFileCountd1) > EventHandler.availableFilesCount) {
						// 有新文件产生，返回到重新排序
						if (isLog)
							Log.d(TAG, "There are new files generated, returned to the sort to re sort");
						break;
					}

					String filePathIn = "";
					if (i >= EventHandler.audioFileNames.size()) {
						filePathIn = uploadPath + EventHandler.allFileNames.get(i);
					} else {
						filePathIn = uploadPath + EventHandler.allFileNames.get(i);
					}

					if (isLog) Log.d(TAG, " no new files found,start to upload the file:" + filePathIn);
                    milis = System.currentTimeMillis(); // 开始上传时间

					// 开始上传，如果上传成功，返回true，删除文件
					boolean isSuccess = WebServiceClient.postContent(filePathIn);

					if (isSuccess) {
						if (isLog)
							Log.d(TAG, "upload success,delete this file");

						File file = new File(filePathIn);
                        // This is KB per second, with at least 1 ms of elapsed time. For example,
                        // 512000 bytes in 250 ms gives 512000*1000/1024 = 500000, divided by 250,
                        // which is 2000.
                        networkSpeed = (int) ((file.length() * 1000 / 1024) / Math.max(1, System.currentTimeMillis() - milis)); //每秒钟发送的KB数

						// The day is checked only after a success, so the total resets at the
						// first successful upload of a new date.
						if (!strToday.equals(today())) { // 跨天，重新计算当天已上传大小
							strToday = today();
							dailyUploadCurrentSize = 0;
						}
						// Integer division truncates: a 1500-byte file adds 1 KB, and a 900-byte
						// file adds 0.
						dailyUploadCurrentSize += file.length() / 1024;
                        try { // 记录上传总大小，先记录，再删除文件
							// FileOutputStream truncates the file, so it holds only the latest
							// date:total line, the format that getTodayHasUploadedSize parses.
							FileOutputStream outStream = new FileOutputStream(uploadSizeFile);
							try (OutputStreamWriter writer = new OutputStreamWriter(outStream)) {
								writer.write(strToday + ":" + dailyUploadCurrentSize);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}

                        file.delete(); // 删除本地文件
						EventHandler.needUploadFilesCount = EventHandler.needUploadFilesCount - 1;
						EventHandler.availableFilesCount = EventHandler.availableFilesCount - 1;

						// 每次成功上传后都检测是否达到最大上传标志，如果达到，等到第二天再继续上传
						if (dailyUploadCurrentSize >= dailyUploadMaxSize) {
							hasReachedUploadMaxSize = true;
							while (strToday.equals(today())) {
								try {
									Thread.sleep(60 * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// The total itself is reset at the next successful upload, when the
							// date check above sees the new day.
							hasReachedUploadMaxSize = false;
						}

					} else {
						// A failed file is kept and still uses up one unit of quota. It is tried
						// again only on a later pass.
						EventHandler.needUploadFilesCount = EventHandler.needUploadFilesCount - 1;
						if (isLog)
							Log.d(TAG, "upload the" + (i + 1) + " 's file");
					}
					i--;
				}
			}

		}

        /** 当天已经上传的文件总大小 */
		private void getTodayHasUploadedSize() {
			// A file that did not exist is created empty, reads back as a null line, and gives a
			// total of 0.
			if (!uploadSizeFile.exists()) {
				try {
					uploadSizeFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				FileInputStream inputStream = new FileInputStream(uploadSizeFile);
				BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
				String content = bReader.readLine();
				if (content == null || content.isEmpty()) {
					dailyUploadCurrentSize = 0;
				} else {
					// The line must split into exactly two parts on ':' with today's date first.
					// Any other shape gives 0. A non-numeric total makes Integer.parseInt throw
					// NumberFormatException, which neither catch below handles.
					String[] arrays = content.split(":");
					if (arrays.length != 2) {
						dailyUploadCurrentSize = 0;
					} else {
						if (strToday.equals(arrays[0])) {
							dailyUploadCurrentSize = Integer.parseInt(arrays[1]);
						} else {
							dailyUploadCurrentSize = 0;
						}
					}
				}
				bReader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
}
