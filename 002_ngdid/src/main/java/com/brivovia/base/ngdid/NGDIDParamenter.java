/*
 * Mutable holder for device and app attributes. toParams flattens them into a map of request
 * parameter names.
 */
package com.brivovia.base.ngdid;

import java.util.HashMap;
import java.util.Map;

class NGDIDParamenter {
	private String mAId;

	public String getAId() {
		return mAId;
	}

	public void setAId(String aId) {
		mAId = aId;
	}

	private String mFreq;

	public String getFreq() {
		return mFreq;
	}

	public void setFreq(String freq) {
		mFreq = freq;
	}

	private String mRam;

	public String getRam() {
		return mRam;
	}

	public void setRam(String ram) {
		mRam = ram;
	}

	private String mSd;

	public String getSd() {
		return mSd;
	}

	public void setSd(String sd) {
		mSd = sd;
	}

	private String mStorage;

	public String getStorage() {
		return mStorage;
	}

	public void setStorage(String storage) {
		mStorage = storage;
	}

	private String mBluetooth;

	public String getBluetooth() {
		return mBluetooth;
	}

	public void setBluetooth(String bluetooth) {
		mBluetooth = bluetooth;
	}

	// 操作系统
	private Integer mOs;

	public Integer getOs() {
		return mOs;
	}

	public void setOs(Integer os) {
		this.mOs = os;
	}

	public String getIMEI() {
		return mImei;
	}

	public void setIMEI(String imei) {
		mImei = imei;
	}

	public String getIMSI() {
		return mImsi;
	}

	public void setIMSI(String imsi) {
		mImsi = imsi;
	}

	public String getMac() {
		return mMac;
	}

	public void setMac(String mac) {
		mMac = mac;
	}

	public String getCid() {
		return mCid;
	}

	public void setCid(String cid) {
		mCid = cid;
	}

	public String getCsd() {
		return mCsd;
	}

	public void setCsd(String csd) {
		mCsd = csd;
	}

	public String getSerialNumber() {
		return mSerialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		mSerialNumber = serialNumber;
	}

	public String getSim() {
		return mSim;
	}

	public void setSim(String sim) {
		mSim = sim;
	}

	public String getCpu() {
		return mCpu;
	}

	public void setCpu(String cpu) {
		mCpu = cpu;
	}

	/**
	 * The app name and version have setters only; they are read only through toParams.
	 */
	public void setAppName(String mAppName) {
		this.mAppName = mAppName;
	}
	
	public void setAppVer(String mAppVer) {
		this.mAppVer = mAppVer;
	}
	
	
	/**
	 * Builds a new HashMap on each call with 17 fixed keys. Most map keys match the field names;
	 * the serial number maps to "serialNumber" and mAId to "aid". Unset fields are put as null
	 * values, because HashMap accepts nulls, so every key is always present.
	 */
	public Map<String, Object> toParams() {
		Map<String, Object> params = new HashMap<String, Object>();

		try {
			params.put("os", mOs);
			params.put("imei", mImei);
			params.put("imsi", mImsi);
			params.put("mac", mMac);
			params.put("cid", mCid);
			params.put("csd", mCsd);
			params.put("serialNumber", mSerialNumber);
			params.put("sim", mSim);
			params.put("cpu", mCpu);
			params.put("freq", mFreq);
			params.put("ram", mRam);
			params.put("sd", mSd);
			params.put("storage", mStorage);
			params.put("aid", mAId);
			params.put("bluetooth", mBluetooth);
			params.put("appName", mAppName);
			params.put("appVer", mAppVer);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return params;
	}

	// ================================
	// IMEI
	private String mImei;

	// IMSI
	private String mImsi;

	// MAC地址
	private String mMac;

	private String mCid;

	private String mCsd;

	// 硬件序列号
	private String mSerialNumber;

	// SIM卡号
	private String mSim;

	// ＣＰＵ信息
	private String mCpu;

	private String mAppName;

	private String mAppVer;
}
