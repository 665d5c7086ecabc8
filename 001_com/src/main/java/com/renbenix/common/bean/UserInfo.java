package com.renbenix.common.bean;

import com.renbenix.common.IceServer;
import java.util.LinkedList;

/**
 * The logged-in user as the server returns it (login, user list); field names are the wire names.
 */
public class UserInfo {
    private long id;
    private String user_name;
    private String user_tel;
    private String user_pwd;
    private String user_photo;
    private int user_type;
    private int user_online;
    private int user_category;
    private int user_sub_category;
    private String topic_tome;
    private String topic_aboutme;
    private String client_version;
    private String plugin_version;
    private int option;
    private int bind_type;
    private int service_provider_flag;
    private long people_id;
    private String image_server_ip;
    private String mqtt_rsa_server_ip;
    private int mqtt_rsa_port;
    private String device_serial_num;
    private LinkedList<IceServer> iceServers;

    public int getBind_type() {
        return bind_type;
    }

    public String getClient_version() {
        return client_version;
    }

    public String getDevice_serial_num() {
        return device_serial_num;
    }

    public LinkedList<IceServer> getIceServers() {
        return iceServers;
    }

    public long getId() {
        return id;
    }

    public String getImage_server_ip() {
        return image_server_ip;
    }

    public int getMqtt_rsa_port() {
        return mqtt_rsa_port;
    }

    public String getMqtt_rsa_server_ip() {
        return mqtt_rsa_server_ip;
    }

    public int getOption() {
        return option;
    }

    public long getPeople_id() {
        return people_id;
    }

    public String getPlugin_version() {
        return plugin_version;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public String getTopic_aboutme() {
        return topic_aboutme;
    }

    public String getTopic_tome() {
        return topic_tome;
    }

    public int getUser_category() {
        return user_category;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getUser_online() {
        return user_online;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public int getUser_sub_category() {
        return user_sub_category;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setBind_type(int bind_type) {
        this.bind_type = bind_type;
    }

    public void setIceServers(LinkedList<IceServer> iceServers) {
        this.iceServers = iceServers;
    }

    public void setMqtt_rsa_port(int mqtt_rsa_port) {
        this.mqtt_rsa_port = mqtt_rsa_port;
    }

    public void setMqtt_rsa_server_ip(String mqtt_rsa_server_ip) {
        this.mqtt_rsa_server_ip = mqtt_rsa_server_ip;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public void setPlugin_version(String plugin_version) {
        this.plugin_version = plugin_version;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_online(int user_online) {
        this.user_online = user_online;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public void setUser_pwd(String user_pwd) {
        this.user_pwd = user_pwd;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }
}
