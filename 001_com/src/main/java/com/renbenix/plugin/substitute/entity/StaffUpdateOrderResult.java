package com.renbenix.plugin.substitute.entity;

/**
 * Reply of the order start: the service start time.
 */
public class StaffUpdateOrderResult {
    private String service_start_time;

    public String getService_start_time() {
        return service_start_time;
    }
}
