/*
 * Mutable holder for one status media item: its file path, type string, modification time, raw
 * image bytes, an optional bitmap, and selected and deleted flags that callers toggle.
 */
package com.bellador.whatsappstatus.models;

import android.graphics.Bitmap;

public class Status {

	private int mId;
	/**
	 * Raw bytes of the media as passed to the constructor; they can be replaced later with
	 * setImgBytes.
	 */
	private byte[] mImgBytes;
	private Bitmap mBitmap;
	/**
	 * Both flags start false in the constructor and change only through their setters.
	 */
	private boolean mIsSelected;
	private boolean mIsDeleted;
	private long lastModifyDate;
	/**
	 * The empty-string defaults are overwritten by the constructor with whatever it is given, null
	 * included.
	 */
	private String mType = "";
	private String mPath = "";

	public Status(int id, Bitmap bmp, byte[] imgBytes, String path, String type, long lastModifyDate) {
		this.mImgBytes = imgBytes;
		this.mPath = path;
		this.mType = type;
		this.mId = id;
		this.mIsDeleted = false;
		this.mIsSelected = false;
		this.lastModifyDate = lastModifyDate;
	}

	public byte[] getImgBytes() {
		return mImgBytes;
	}

	public void setImgBytes(byte[] imgBytes) {
		this.mImgBytes = imgBytes;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean mIsSelected) {
		this.mIsSelected = mIsSelected;
	}

	public boolean isDeleted() {
		return mIsDeleted;
	}

	public void setDeleted(boolean mIsDeleted) {
		this.mIsDeleted = mIsDeleted;
	}

	public long getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(long lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String mPath) {
		this.mPath = mPath;
	}
}
