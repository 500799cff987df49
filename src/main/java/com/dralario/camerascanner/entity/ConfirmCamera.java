/*
 * Serializable record linking a MAC, a subMac, a keyword and a protocol id to an integer confirm
 * value. Fields start as null or 0 until set.
 */
package com.dralario.camerascanner.entity;

import java.io.Serializable;

public class ConfirmCamera implements Serializable{
	 
	private static final long serialVersionUID = -8938708121239982833L;
	private String mac;
	/**
	 * A plain int that defaults to 0. Nothing in this class limits its range.
	 */
	private int confirm;
	private String subMac;
	private String keyword;
	private int protocolId;
	
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public int getConfirm() {
		return confirm;
	}
	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}
	public String getSubMac() {
		return subMac;
	}
	public void setSubMac(String subMac) {
		this.subMac = subMac;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public int getProtocolId() {
		return protocolId;
	}
	public void setProtocolId(int protocolId) {
		this.protocolId = protocolId;
	}
	
}
