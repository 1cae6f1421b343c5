/*
 * Tracks one file download: its source and picture URLs, display name, byte counts and status. The
 * two-argument constructor copies from a VideoModel, names the file with Utils.md5 of the title,
 * and starts in DOWNLOADING. The no-argument constructor leaves every field unset, status
 * included. Progress and size text are worked out from currentLength and contentLength.
 */
package com.belnofen.wallpaper.bean;

import com.belnofen.wallpaper.utils.Constants;
import com.belnofen.wallpaper.utils.Utils;

import java.io.File;
import java.io.Serializable;

public class DownloadModel implements Serializable {
	public String	downloadUrl;
	public String	picUrl;
	public String	name;
	public String	fileName;
	public long		currentLength;
	public long		contentLength;
	public DOWNLOAD_STATUS mDownloadStatus;

	public DownloadModel() {

	}

	public enum DOWNLOAD_STATUS {
		DOWNLOADING(0),//下载中
		DOWNLOADED(1), // 下载完成
		PAUSE(2), // 暂停中
		FAILD(3); // 下载失败

		private int value = 0;

		private DOWNLOAD_STATUS(int value) {
			this.value = value;
		}

		/**
		 * Returns the status's int code, the same code setStatus accepts. It is separate from the
		 * static Enum.valueOf lookup by name.
		 */
		public int valueOf() {
			return value;
		}
	};

	public DownloadModel(VideoModel videoModel, String downloadUrl) {
		this.downloadUrl = downloadUrl;
		this.picUrl = videoModel.picUrl;
		this.name = videoModel.title;
		this.fileName = Utils.md5(name);
		this.mDownloadStatus = DOWNLOAD_STATUS.DOWNLOADING; // 初始化为下载中

	}

	/**
	 * Maps codes 0 to 3 to the matching status; any other value leaves mDownloadStatus unchanged.
	 */
	public void setStatus(int status){
		switch (status){
			case 0:
				mDownloadStatus = DOWNLOAD_STATUS.DOWNLOADING;
				break;
			case 1:
				mDownloadStatus = DOWNLOAD_STATUS.DOWNLOADED;
				break;
			case 2:
				mDownloadStatus = DOWNLOAD_STATUS.PAUSE;
				break;
			case 3:
				mDownloadStatus = DOWNLOAD_STATUS.FAILD;
				break;
		}
	}

    /**
     * Gives a truncated integer percentage: 512 of 2048 bytes gives 51200 / 2048 = 25. The
     * multiplication is done in long before the division, and a contentLength of 0 yields 0
     * instead of dividing by zero.
     */
    public int getDownloadPercent(){
    	int percent = 0;
    	if(contentLength != 0){
    		percent = (int)(currentLength * 100 / contentLength);
    	}
    	return percent;
    }

	/**
	 * A finished download shows only the total. Any other status, or no status at all, shows
	 * current/total.
	 */
	public String getSizeStr(){
		if(mDownloadStatus == DOWNLOAD_STATUS.DOWNLOADED){
			return Utils.convertStorage(contentLength);
		}else{
			return new StringBuilder(Utils.convertStorage(currentLength)).append("/").append(Utils.convertStorage(contentLength)).toString();
		}
	}
    public File getFilePath() {
		return new File(Constants.DOWNLOAD_DIR, fileName);
	}
}
