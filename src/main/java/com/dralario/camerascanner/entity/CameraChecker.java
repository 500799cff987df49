/*
 * Serializable holder that groups four lists of camera data: keywords, MAC entries, protocols and
 * confirmed cameras. Each list starts empty. The getters return the stored list and the setters
 * replace the reference without copying, so changes made through a returned list show up in this
 * object.
 */
package com.dralario.camerascanner.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CameraChecker implements Serializable{
	
	private static final long serialVersionUID = 6457714409139689240L;

	/**
	 * The fields are package-private, so code in the same package can also read or replace them
	 * without the accessors.
	 */
	List<CameraKeyword> cameraKeywords = new ArrayList<CameraKeyword>();
	List<CameraMac> cameraMacs = new ArrayList<CameraMac>();
	List<CameraProtocol> cameraProtocols = new ArrayList<CameraProtocol>();
	List<ConfirmCamera> confirmCameras = new ArrayList<ConfirmCamera>();
	
	public List<CameraKeyword> getCameraKeywords() {
		return cameraKeywords;
	}
	public void setCameraKeywords(List<CameraKeyword> cameraKeywords) {
		this.cameraKeywords = cameraKeywords;
	}
	public List<CameraMac> getCameraMacs() {
		return cameraMacs;
	}
	public void setCameraMacs(List<CameraMac> cameraMacs) {
		this.cameraMacs = cameraMacs;
	}
	public List<CameraProtocol> getCameraProtocols() {
		return cameraProtocols;
	}
	public void setCameraProtocols(List<CameraProtocol> cameraProtocols) {
		this.cameraProtocols = cameraProtocols;
	}
	public List<ConfirmCamera> getConfirmCameras() {
		return confirmCameras;
	}
	public void setConfirmCameras(List<ConfirmCamera> confirmCameras) {
		this.confirmCameras = confirmCameras;
	}
	 
 
}
