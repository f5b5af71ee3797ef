/*
 * Holds the state of one downloadable file, its ID and its installed, downloaded and ignored
 * flags, and converts it to and from the Bundle layout read and written by
 * DownloadFileCachingOperator. TWMGameCash builds one from that cache at startup and saves it back
 * through toCacheBundle whenever it is replaced.
 */
package com.solnonia.pt.gamecashflow.model;

import android.os.Bundle;

import com.solnonia.pt.gamecashflow.operator.DownloadFileCachingOperator;

import java.io.Serializable;

/**
 * Download file bean 
 */
public class DownloadFile implements Serializable {
	/**
	 * Defaults are used by createEmptyDownloadFile when the cache has no information: fileId -1
	 * and all flags false.
	 */
	private Long fileId = (long)-1;
	private Boolean hasInstalled = false;
	private Boolean downloaded = false;
	private Boolean ignored = false;
	
	public DownloadFile(Long fileId, Boolean hasInstalled, Boolean downloaded, Boolean ignored) {
		this.fileId = fileId;
		this.hasInstalled = hasInstalled;
		this.downloaded = downloaded;
		this.ignored = ignored;		
	}
	
	public DownloadFile() {
		super();
	}

	public static DownloadFile createEmptyDownloadFile() {
		return new DownloadFile();
	}
	
	/**
	 * Each field is read with the operator's own getter, so the cache key names stay inside
	 * DownloadFileCachingOperator.
	 */
	public static DownloadFile createFromCache(Bundle cache) {
		return new DownloadFile(DownloadFileCachingOperator.getFileId(cache),
								DownloadFileCachingOperator.getHasInstalled(cache),
								DownloadFileCachingOperator.getDownloaded(cache),
								DownloadFileCachingOperator.getIgnored(cache)
				);
	}
	
	/**
	 * Builds a fresh Bundle on each call and writes the same four fields that createFromCache
	 * reads, through the operator's put methods.
	 */
	public Bundle toCacheBundle() {
		Bundle bundle = new Bundle();
		DownloadFileCachingOperator.putFileId(bundle, getFileId());
		DownloadFileCachingOperator.putHasInstalled(bundle, getHasInstalled());
		DownloadFileCachingOperator.putDownloaded(bundle, getDownloaded());
		DownloadFileCachingOperator.putIgnored(bundle, getIgnored());

		return bundle;
	}
	
	/**
	 * Multi-line form, logged by TWMGameCash's constructor after loading.
	 */
	public String toString() {
		return  "{\n" +
				"fileId = "+this.fileId+"\n"+
				",hasInstalled = "+this.hasInstalled+"\n"+
				",downloaded = "+this.downloaded+"\n"+
				",ignored = "+this.ignored+"\n"+
				"}";
	}

	
	public Long getFileId() {
		return fileId;
	}
	public void setFileId(Long fileId) {
		this.fileId = fileId;
	}
	public Boolean getHasInstalled() {
		return hasInstalled;
	}
	public void setHasInstalled(Boolean hasInstalled) {
		this.hasInstalled = hasInstalled;
	}
	public Boolean getDownloaded() {
		return downloaded;
	}
	public void setDownloaded(Boolean downloaded) {
		this.downloaded = downloaded;
	}
	public Boolean getIgnored() {
		return ignored;
	}
	public void setIgnored(Boolean ignored) {
		this.ignored = ignored;
	}
	
}
