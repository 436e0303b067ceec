/*
 * Records recognizer audio to a file under a fixed directory while isSaveOfflineData is true.
 * start creates the directory and opens a "<current millis>.spx" file, processData appends bytes
 * to it, and stop closes it. As an online listener, onSrOver deletes that file when a remote
 * recognition ends without error. fos and filename are static, so all instances share one open
 * stream, and the most recent start decides which file is written and deleted.
 */
package com.eltanix.nlu.sr;

import android.annotation.SuppressLint;
import android.util.Log;

import com.eltanix.netclient.EventHandler;
import com.eltanix.nlu.fuse.FuseResult;
import com.eltanix.nlu.log.SysInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 该类专门用来保存本地数据
 */
public class SaveLocalVoice implements FuseResult.OnlineListener {

	private static final String TAG = "Save_LocalVoice_HybridSR_PASS";
	private static FileOutputStream fos;
	private static String filename;
	private boolean isSaveOfflineData = true;
	private @SuppressLint("SdCardPath")
	String savetmpOfflineDataPath = "/mnt/sdcard/eltanix/offline/";
	
	public int start()
	{	
			if (isSaveOfflineData) {
				try {
					File file = new File(savetmpOfflineDataPath);
					file.mkdirs();
					filename = System.currentTimeMillis() + ".spx";
					// Closes any stream left open by a previous start before opening the new file.
					if(fos != null)
					{	
						fos.close();
					}
					fos = new FileOutputStream(savetmpOfflineDataPath + filename);
				} catch (IOException e) {
					e.printStackTrace();
					Log.w(TAG, "[SR:start] create the voice file failed");
				}
			}
		
		return 0;
	}
	
	public void processData(byte[] data, int length) {
		if (isSaveOfflineData) {
			try {
				// Writes are skipped while no stream has been opened.
				if(fos!=null){
					fos.write(data, 0, length);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.w(TAG, "write to the voice file failed");
			}
		}
	}
	
	public void stop() {
		if (isSaveOfflineData) {
			try {
				if(fos != null)
				{	
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.w(TAG, "close the voice file failed");
			}
		}
	}
	@Override
	public void onSrOver(int type, int error) {
		EventHandler.onEvent();
		
		Log.d(TAG, "SaveLocalVoice  onSrOver: type="+type+
				"error="+error+SysInfo.showThreadInfo());
		
		// Only a remote result with error 0 deletes the file. Local or failed results leave it on
		// disk.
		if(type == IBaseSR.SR_TYPE_REMOTE && error == 0)
		{
			// Uses the filename from the latest start, which may belong to a later session than
			// the one reported.
			File file = new File(savetmpOfflineDataPath+filename);
			boolean result = file.delete();
			Log.d(TAG, "online SR success,so delete offlinefile:"+savetmpOfflineDataPath+filename+" :"+result);
			
			EventHandler.onEvent();
		}
	}
	
	

}
