/*
 * Account record in which every field, including dates such as CreateDate and DOB and flags such
 * as IsActive, is a String. Values therefore arrive as text, and any date or boolean meaning must
 * be parsed where they are used.
 */
package com.oblalor.speedgcn.model.json;


public class JSpeedGLogin {
    public String UserId;
    public String Name;
    public String Email;
    public String Password;
    public String FacebookId;
    public String CreateDate;
    public String Status;
    public String IsActive;
    public String Avatar_Id;
    public String Country;
    public String ResetPasswordGUID;
    public String ResetDate;
    public String IMEI;
    public String HpNum;
    public String Cover;
    public String Description;
    public String Username;
    public String DOB;
    public String Website;
    public String WorkAs;
    public String SubRole;
    public String LoginId;

}
