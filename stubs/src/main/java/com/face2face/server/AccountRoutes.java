package com.face2face.server;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The API server's account routes: verify codes (printed here, where the real server sends an SMS), register,
 * login (which ends the account's sessions elsewhere and sends them the kick-off notification), logout,
 * password reset and change, profile update, file uploads (served back under {@link Store#FILES}), and the
 * broker's address.
 */
final class AccountRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The machine each account last logged in from. */
    private static final Map<Long, String> machines = new ConcurrentHashMap<>();

    private static final class PhoneNum {
        String phonenum;
    }

    private static final class RegistInfo {
        String user_pwd, device_serial_num;
        int user_type;
    }

    private static final class LoginInfo {
        String user_tel, user_pwd, device_serial_num, client_version, machine_code;
        int user_type;
    }

    private static final class PwdInfo {
        String newUserPwd, oldUserPwd, vericode;
    }

    private AccountRoutes() {
    }

    static void register() {
        AppServer.route("/app/verify", call -> {
            if (call.session == null) throw new AppServer.Fail(10);
            PhoneNum pn = call.json("phonenum", PhoneNum.class);
            if (byTel(pn.phonenum) != null) throw new AppServer.Fail(2);
            return sendCode(call, pn.phonenum);
        });
        AppServer.route("/app/register", call -> {
            RegistInfo r = call.json("userinfo", RegistInfo.class);
            if (bySerial(r.device_serial_num) != null || byTel(r.device_serial_num) != null) throw new AppServer.Fail(2);
            // a device registers with its serial number; a person with the phone number this session verified
            boolean device = r.user_type == 2 || r.user_type == 3;
            if (!device && !r.device_serial_num.equals(call.session.phone)) throw new AppServer.Fail(10);
            Account a = new Account();
            a.id = a.people_id = Store.newId();
            a.user_type = r.user_type;
            a.device_serial_num = r.device_serial_num;
            a.user_pwd = r.user_pwd;
            if (!device) {
                a.user_tel = a.user_name = r.device_serial_num;
                call.session.phone = call.session.code = null;
            }
            a.topic_tome = "tome/" + a.id;
            a.topic_aboutme = "aboutme/" + a.id;
            Store.accounts.put(a.id, a);
            return null;
        });
        AppServer.route("/app/login", call -> {
            LoginInfo li = call.json("logininfo", LoginInfo.class);
            Account a = byTel(li.user_tel);
            if (a == null) a = bySerial(li.device_serial_num);
            if (a == null) throw new AppServer.Fail(4);
            if (!a.user_pwd.equals(li.user_pwd)) throw new AppServer.Fail(12);
            call.login(a.id);
            call.session.userType = li.user_type;
            // a copy on another machine is told it was kicked off (before this reply: this copy has not subscribed yet)
            String before = machines.put(a.id, String.valueOf(li.machine_code));
            if (AppServer.endSessionsOf(a.id, call.session) && !String.valueOf(li.machine_code).equals(before)) {
                Broker.notify(a.topic_tome, 2, Map.of("kicked_uid", a.id));
            }
            a.client_version = li.client_version;
            a.image_server_ip = AppServer.host() + ":" + AppServer.PORT;
            a.mqtt_rsa_server_ip = AppServer.host();
            a.mqtt_rsa_port = Broker.PORT;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("sessionid", call.session.id);
            r.put("user", List.of(a));
            return r;
        });
        AppServer.route("/app/logout", call -> {
            if (call.session != null && call.session.userId != 0) FriendRoutes.status(call.session.userId, 1);
            call.logout();
            return null;
        });
        AppServer.route("/app/user/resetpwdrequest", call -> {
            if (call.session == null) throw new AppServer.Fail(10);
            PhoneNum pn = call.json("phonenum", PhoneNum.class);
            if (byTel(pn.phonenum) == null) throw new AppServer.Fail(4);
            return sendCode(call, pn.phonenum);
        });
        AppServer.route("/app/user/resetpwdsubmit", call -> {
            PwdInfo p = call.json("resetpwdinfo", PwdInfo.class);
            Account a = call.session.phone == null ? null : byTel(call.session.phone);
            if (a == null || !Objects.equals(p.vericode, call.session.code)) throw new AppServer.Fail(10);
            a.user_pwd = p.newUserPwd;
            call.session.phone = call.session.code = null;
            return null;
        });
        AppServer.route("/app/user/modifypwdsubmit", call -> {
            Account a = Store.accounts.get(call.uid());
            PwdInfo p = call.json("modifypwdinfo", PwdInfo.class);
            if (!a.user_pwd.equals(p.oldUserPwd)) throw new AppServer.Fail(11);
            a.user_pwd = p.newUserPwd;
            return null;
        });
        AppServer.route("/app/user/update", call -> {
            Account a = Store.accounts.get(call.uid());
            Account u = call.json("userinfo", Account.class);
            a.user_name = u.user_name;
            a.user_photo = u.user_photo;
            a.option = u.option;
            a.plugin_version = u.plugin_version;
            return null;
        });
        AppServer.route("/app/user/uploadportrait", call -> upload(call, ".jpg"));
        AppServer.route("/app/user/uploadfile", call -> upload(call, ""));
        AppServer.route("/app/testconnect", call -> {
            call.uid();
            return null;
        });
        AppServer.route("/app/user/retrievemqttserver", call -> {
            call.uid();
            return Map.of("ip", AppServer.host(), "port", Broker.PORT);
        });
    }

    /** A verify code for the phone number, kept in the session (a request without one gets 10); the real server sends it by SMS. */
    private static Map<String, String> sendCode(AppServer.Call call, String phone) {
        call.session.phone = phone;
        call.session.code = String.format("%06d", RANDOM.nextInt(1000000));
        System.out.println("[server] verify code for " + phone + ": " + call.session.code);
        return Map.of("code", call.session.code);
    }

    private static Map<String, String> upload(AppServer.Call call, String ext) {
        call.uid();
        return Map.of("url", Store.saveFile(call.file(), ext));
    }

    private static Account byTel(String tel) {
        // a person's number: a device bound to the person carries it too
        for (Account a : Store.accounts.values()) if (a.user_tel != null && a.user_tel.equals(tel) && a.user_type != 2 && a.user_type != 3) return a;
        return null;
    }

    private static Account bySerial(String serial) {
        for (Account a : Store.accounts.values()) if (a.device_serial_num != null && a.device_serial_num.equals(serial)) return a;
        return null;
    }
}
