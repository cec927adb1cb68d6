/*
 * Holds the current server, hospital, public flag and expert ID in one process-wide instance, so
 * code calling getInstance reads what other code set earlier. Fields stay null or 0 until their
 * setters run.
 */
package com.calvidor.mhub.netdoctor.lib.util;

import com.calvidor.mhub.netdoctor.lib.bean.HospitalInfo;
import com.calvidor.mhub.netdoctor.lib.bean.ServerInfo;

/**
 * 用于存放当前的信息
 *
 */
public class ToolHelp {
 
   static private volatile ToolHelp instance = null;
   
   
   private ServerInfo serverInfo;
   private HospitalInfo stHospital;   //医院信息
   private int IsPublic;
   private int ExpertID;
   
   
   
   
   
   
   public  int getIsPublic() {
	return IsPublic;
  }

  public   void setIsPublic(int isPublic) {
	  
	 this.IsPublic = isPublic;
  }
  
  public HospitalInfo getStHospital() {
	return stHospital;
  }

  public void setStHospital(HospitalInfo stHospital) {
	  
	this.stHospital = stHospital;
  }

  public int getExpertID() {
	return ExpertID;
   }

   public void setExpertID(int expertID) {
	
	ExpertID = expertID;
   }

  public ServerInfo getServerInfo() {
	return serverInfo;
  }

  public void setServerInfo(ServerInfo serverInfo) {
	
	this.serverInfo = serverInfo;
  }

private ToolHelp() {
		
	}
	
	public static ToolHelp getInstance() {
		// The volatile field lets this unlocked check see a fully built instance, and the second
		// check inside the lock stops two threads each creating one.
		if(instance == null) {
			synchronized(ToolHelp.class) {
				if(instance == null) {
					instance = new ToolHelp() ;
				}
			}
		}
		return instance ;
	}
}
