/*
 * Holds server connection values: web version, ip address, port, token, iHospitalID and
 * servername, as a Serializable bean filled by the six-argument constructor or by setters, with a
 * toString that prints all six.
 */
package com.calvidor.mhub.netdoctor.lib.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing any field changes the derived id and breaks reading
 * earlier serialized forms.
 */
public class ServerInfo implements Serializable{
	private String webVersion;
	private String ipAddress;
	private int port;
	private String token;
	private int iHospitalID;
	private String servername;
	
	/**
	 * Leaves the strings null and port and iHospitalID at 0.
	 */
	public ServerInfo(){
		
	}
	
	/**
	 * Values are stored as given; port gets no range check, and no string is checked for null.
	 */
	public ServerInfo(String webVersion, String ipAddress, int port,
			String token, int iHospitalID, String servername) {
		super();
		this.webVersion = webVersion;
		this.ipAddress = ipAddress;
		this.port = port;
		this.token = token;
		this.iHospitalID = iHospitalID;
		this.servername = servername;
	}
	@Override
	public String toString() {
		return "ServerInfo [webVersion=" + webVersion + ", ipAddress="
				+ ipAddress + ", port=" + port + ", token=" + token
				+ ", iHospitalID=" + iHospitalID + ", servername="
				+ servername + "]";
	}
	public String getWebVersion() {
		return webVersion;
	}
	public void setWebVersion(String webVersion) {
		this.webVersion = webVersion;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getiHospitalID() {
		return iHospitalID;
	}
	public void setiHospitalID(int iHospitalID) {
		this.iHospitalID = iHospitalID;
	}
	public String getServername() {
		return servername;
	}
	public void setServername(String servername) {
		this.servername = servername;
	}
}
