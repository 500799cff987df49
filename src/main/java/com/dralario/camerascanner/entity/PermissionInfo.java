package com.dralario.camerascanner.entity;

/**
 * One row of the permission explanation dialog: icon, permission name and why the app needs it.
 */
public class PermissionInfo {
	private int imgResId;
	private String permission;
	private String permissionDescribe;

	public int getImgResId() {
		return imgResId;
	}
	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}
	public String getPermission() {
		return permission;
	}
	public void setPermission(String permission) {
		this.permission = permission;
	}
	public String getPermissionDescribe() {
		return permissionDescribe;
	}
	public void setPermissionDescribe(String permissionDescribe) {
		this.permissionDescribe = permissionDescribe;
	}
}
