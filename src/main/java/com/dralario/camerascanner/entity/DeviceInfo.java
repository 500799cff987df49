/*
 * Describes one network device and maps it to the ORMLite table device_info, keyed by MAC address.
 * Address, Bonjour, UPnP, brand, model and note data are stored as columns. Location, logo,
 * subCompany and the UPnP service set live only in the object. The service set reaches the
 * database only as the flattened upnpServicesStr, and confirm defaults to one of three constants
 * declared here.
 */
package com.dralario.camerascanner.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Set;

@DatabaseTable(tableName = "device_info")
public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = -5948478260551404515L;

	/**
	 * Stored as an ordinary column, not the key. Because mac is the primary key, rows are found,
	 * updated and deleted by MAC.
	 */
	@DatabaseField
	private int id;
	@DatabaseField
	private String com = "";
	@DatabaseField
	private String ip = "";
	/**
	 * Primary key. Its default is the empty string, so devices whose MAC was never set would all
	 * share one key.
	 */
	@DatabaseField(id = true)
	private String mac = "";
	@DatabaseField
	private int macId;
	@DatabaseField
	private String hostName = "";
	/**
	 * New objects start as CAMERA_CONFIRM_NO (-1), not as unknown (0).
	 */
	@DatabaseField
	private int confirm = CAMERA_CONFIRM_NO;
	@DatabaseField
	private String tag = "";		//摄像头类别

	@DatabaseField
	private String bonjourName = "";
	@DatabaseField
	private String bonjourType = "";
	@DatabaseField
	private String bonjourSubType = "" ;
	@DatabaseField
	private String bonjourQualifiedName = "";
	@DatabaseField
	private String upnpFriendlyName = "";
	@DatabaseField
	private String upnpManufacturer = "";
	@DatabaseField
	private String upnpModelName = "";
	/**
	 * Stored form of the service set, filled by setUpnpServicesStr as ";"-prefixed entries.
	 */
	@DatabaseField
	private String upnpServicesStr = "" ;
	private Set<String> upnpServices;
	@DatabaseField
	private String upnpType = "" ;
	@DatabaseField
	private String brand = "";
	@DatabaseField
	private String model = "";			//摄像头型号
	@DatabaseField
	private String bssid = "";			//路由器mac地址
	@DatabaseField
	private String note = "";
	@DatabaseField
	private String custom = "";
	@DatabaseField
	private String systemVersion = "";
	@DatabaseField
	private String deviceType = "";  	//终端类型
	/**
	 * Stored as a long column; 0 means it was never set.
	 */
	@DatabaseField
	private long discoverTime = 0;  	//发现时间
	private String lng = "";  	//经度
	private String lat = "";  	//纬度

	private String logo = "";  	//摄像头图标
	private String subCompany = "";

	/**
	 * Values for confirm: 1 means yes, -1 no and 0 unknown. The field takes any int, so these
	 * values are not enforced.
	 */
	public static final int CAMERA_CONFIRM_YES = 1;  	//摄像头确认
	public static final int CAMERA_CONFIRM_NO = -1;  	//摄像头否定
	public static final int CAMERA_CONFIRM_UN = 0;  	//摄像头未知
 
	public String getCom() {
		return com;
	}

	public void setCom(String com) {
		this.com = com;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getMacId() {
		return macId;
	}

	public void setMacId(int macId) {
		this.macId = macId;
	}

	public int getConfirm() {
		return confirm;
	}

	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}

	public String getBonjourName() {
		return bonjourName;
	}

	public void setBonjourName(String bonjourName) {
		this.bonjourName = bonjourName;
	}


	public String getBonjourType() {
		return bonjourType;
	}

	public void setBonjourType(String bonjourType) {
		this.bonjourType = bonjourType;
	}

	public String getBonjourSubType() {
		return bonjourSubType;
	}

	public void setBonjourSubType(String bonjourSubType) {
		this.bonjourSubType = bonjourSubType;
	}

	public String getBonjourQualifiedName() {
		return bonjourQualifiedName;
	}

	public void setBonjourQualifiedName(String bonjourQualifiedName) {
		this.bonjourQualifiedName = bonjourQualifiedName;
	}

	public String getUpnpFriendlyName() {
		return upnpFriendlyName;
	}

	public void setUpnpFriendlyName(String upnpFriendlyName) {
		this.upnpFriendlyName = upnpFriendlyName;
	}

	public String getUpnpManufacturer() {
		return upnpManufacturer;
	}

	public void setUpnpManufacturer(String upnpManufacturer) {
		this.upnpManufacturer = upnpManufacturer;
	}

	public String getUpnpModelName() {
		return upnpModelName;
	}

	public void setUpnpModelName(String upnpModelName) {
		this.upnpModelName = upnpModelName;
	}
 
	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
 

	public String getUpnpType() {
		return upnpType;
	}

	public void setUpnpType(String upnpType) {
		this.upnpType = upnpType;
	}

	/**
	 * Can return null, because the set has no initializer and is only assigned through
	 * setUpnpServices.
	 */
	public Set<String> getUpnpServices() {
		return upnpServices;
	}

	public void setUpnpServices(Set<String> upnpServices) {
		this.upnpServices = upnpServices;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getUpnpServicesStr() {
		return upnpServicesStr;
	}

	/**
	 * Appends instead of replacing: each element is added as ";" plus its value. For example, an
	 * empty string and the set {a, b} give ";a;b", in the set's iteration order. A second call
	 * adds more entries, null leaves the string unchanged, and upnpServices itself is not touched.
	 */
	public void setUpnpServicesStr(Set<String> upnpServices) {
		if(upnpServices != null){
			for(String u:upnpServices){
				this.upnpServicesStr += (";"+u);
			}
		}
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCustom() {
		return custom;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public long getDiscoverTime() {
		return discoverTime;
	}

	public void setDiscoverTime(long discoverTime) {
		this.discoverTime = discoverTime;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
 
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSubCompany() {
		return subCompany;
	}

	public void setSubCompany(String subCompany) {
		this.subCompany = subCompany;
	}

}
