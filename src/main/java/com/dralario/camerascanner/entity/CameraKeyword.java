package com.dralario.camerascanner.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A word that marks a device as a camera when its Bonjour or UPnP names contain it; confirm tells
 * a sure camera from a suspected one.
 */
@DatabaseTable(tableName = "camera_keyword")
public class CameraKeyword implements Serializable {

	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String keyword;
	@DatabaseField
	private boolean confirm;

	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public boolean isConfirm() {
		return confirm;
	}
	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}
}
