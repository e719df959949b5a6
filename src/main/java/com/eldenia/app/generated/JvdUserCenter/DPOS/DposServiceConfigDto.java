/*
 * Pairs a location string with an array of Service entries. The array getter returns the stored
 * array itself, so edits made through it change this object.
 */
package com.eldenia.app.generated.JvdUserCenter.DPOS;

import com.eldenia.app.generated.web.api.dpos.project.Service;

public class DposServiceConfigDto {
    private String location;
    private Service[] services;
    public String getLocation() { return location; }
    public void setLocation(String value) { this.location = value; }
    public Service[] getServices() { return services; }
    public void setServices(Service[] value) { this.services = value; }
}
