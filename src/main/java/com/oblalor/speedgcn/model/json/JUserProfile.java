/*
 * Adds address, age, position, work details, a default video and profession JSON to a JUser
 * reference.
 */
package com.oblalor.speedgcn.model.json;

public class JUserProfile {
    public JUser     user;

    public String    address;
    public String    age;
    public String    position;

    public String    companyName;
    public String    workAddress;
    
    public JMedia    defaultVideo;
    public String    professionJson;
}
