/*
 * Describes one package plan: its name, memory, support, price, validity and feature flags.
 */
package com.oblalor.speedgcn.model.json;

public class JPackage {

    public String packageName;
    public String memory;
    /**
     * The feature flags are boxed Booleans, so each stays null rather than false until set. price,
     * notificationCount and createApplication are ints that fall back to 0.
     */
    public Boolean unlimitedDownload;
    public Boolean onlineTrain;
    public String support;
    public int price;
    public String extraMemory;
    public int notificationCount;
    public Boolean cms;
    public Boolean coreModule;
    public Boolean proDataReport;
    public Boolean onlineDataReport;
    public String validDays;
    public int createApplication;
}
