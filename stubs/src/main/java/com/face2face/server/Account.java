package com.face2face.server;

import java.util.ArrayList;
import java.util.List;

/**
 * An account of the local API server, sent to the client as its UserInfo (field names are the wire names);
 * the password stays on the server.
 */
final class Account {
    long id;
    /** The person record (VIP state, health data) of the account: its own id. */
    long people_id;
    int user_type;
    /** 4: a care-service staff member (the service's operators make an account one, here OrderRoutes.hire). */
    int user_category;
    String user_name, user_tel, user_photo, device_serial_num, topic_tome, topic_aboutme, client_version, plugin_version;
    int option;
    /** 1 when bound to a service provider (its service code in service_provider_flag and user_tel). */
    int bind_type, service_provider_flag;
    String image_server_ip, mqtt_rsa_server_ip;
    int mqtt_rsa_port;
    /** The STUN/TURN servers for calls: this machine runs none. */
    final List<Object> iceServers = new ArrayList<>();
    transient String user_pwd;
}
