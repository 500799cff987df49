package com.dralario.camerascanner.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A probe that camera firmware answers: request bytes (hex) sent to address:port. An address of
 * three characters or fewer is a host part within the local subnet.
 */
@DatabaseTable(tableName = "camera_protocol")
public class CameraProtocol implements Serializable {

	private static final long serialVersionUID = 1L;
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String address;
	@DatabaseField
	private int port;
	@DatabaseField
	private String request;
	@DatabaseField
	private String respone;
	@DatabaseField
	private String brand;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getRequest() {
		return request;
	}
	public void setRequest(String request) {
		this.request = request;
	}
	public String getRespone() {
		return respone;
	}
	public void setRespone(String respone) {
		this.respone = respone;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
}
