/*
 * App record with an id, name, download count, thumbnail, package name, sizes, status, download
 * URLs and description. Its field names are capitalized.
 */
package com.oblalor.speedgcn.model.json;

public class JReturnAppCover {
    public Long Apk_Id;
    public String Name;
    public int TotalDownload;
    public String ImageThumb;
    public String AppPackageName;
    public String Size;
    public String SizeIOS;
    public String Status;
    public String Apk_Url;
    public String IOS_Url;
    public String Description;
}
