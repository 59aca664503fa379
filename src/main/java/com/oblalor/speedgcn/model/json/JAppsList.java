/*
 * App listing row in which every field, including ids, size, download count and date, is a String.
 */
package com.oblalor.speedgcn.model.json;

public class JAppsList {
	public String App_Id;
	public String Name;
	public String Description;
	public String ImageThumb;
	public String AppPackageName;
	public String Size;
	public String User_Name;
	public String TotalDownload;
	public String Apk_Id;
	public String CreatedDate;
}
