package com.face2face.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The API server's care-service routes: the people it serves (their cards, balance, QR code, long-care plan),
 * its staff, products and service packages, the orders its operators dispatch or its staff take, their
 * execution and payment (card and password, QR code, SMS code), the customers' ratings, and the online top-ups
 * handed to Alipay / WeChat pay. What the operators enter on the real server is entered here by
 * {@link #hire}, {@link #person}, {@link #product}, {@link #servicePackage} and {@link #dispatch}, or put in
 * {@link #blankCards} and {@link #careItems}.
 */
public final class OrderRoutes {
    public static final Map<Long, Person> people = new ConcurrentHashMap<>();
    public static final Map<Long, Order> orders = new ConcurrentHashMap<>();
    public static final Map<Long, Product> products = new ConcurrentHashMap<>();
    public static final Map<Long, ServicePackage> packages = new ConcurrentHashMap<>();
    /** Cards issued but not yet bound to a person, by their NFC id. */
    public static final Map<String, Card> blankCards = new ConcurrentHashMap<>();
    public static final Map<Long, Item> careItems = new ConcurrentHashMap<>();
    /** The online top-ups asked for (Alipay / WeChat pay), none of them paid here. */
    public static final List<Payment> payments = new CopyOnWriteArrayList<>();
    /** The SMS code sent for paying an order, by order id. */
    private static final Map<Long, String> payCodes = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The password that the app gives a card bound without one of its own, and sends first when paying by card. */
    static final String DEFAULT_CARD_PASSWORD = "123456";

    public static final class Person {
        public long id;
        public String ppl_name, ppl_tel, ppl_IDnumber, ppl_birth, ppl_photo, ppl_community, ppl_address_l3_1, ppl_address_l4, ppl_note;
        public int ppl_gender, age, ppl_busy_status, staff_skill_level;
        public Card ppl_nfccard;
        public final Summary ppl_trans_summary = new Summary();
        public Person ppl_merchant_info;
        /** The content of the person's QR code, as the service printed it. */
        public transient String qr;
        transient boolean staff;
        /** The long-care items of the person's plan. */
        public final transient List<Item> plan = new CopyOnWriteArrayList<>();
        /** The plan's service times by weekday (lcp_time_1, Monday, to lcp_time_7), "HH:mm-HH:mm". */
        public final transient Map<String, String> planTimes = new ConcurrentHashMap<>();

        public Person card(String nfcId, String number, String password) {
            ppl_nfccard = new Card();
            ppl_nfccard.id = Store.newId();
            ppl_nfccard.people_id = id;
            ppl_nfccard.nfc_internal_id = nfcId;
            ppl_nfccard.nfc_card_number = number;
            ppl_nfccard.nfc_pass_word = password;
            return this;
        }
    }

    public static final class Card {
        public long id, people_id;
        public String nfc_internal_id, nfc_card_number;
        public transient String nfc_pass_word;
    }

    public static final class Summary {
        public double balance;
    }

    public static final class Product {
        public long id;
        public String name, nowPrice, catalogName, parentCatalogName;
    }

    /** A service bought in a package, not yet taken as an order. */
    public static final class ServicePackage {
        public long id;
        public String order_no, product_name, service_package_name;
        transient long ppl_id;
    }

    public static final class Item {
        public long id, pid;
        public String item_name;
        public int item_type;
        List<Item> nextLevel;
    }

    /** An order as the client reads it (OrderBasicInfoWeb). */
    public static final class Order {
        public long id, ppl_id;
        public String order_no, ppl_name, contact_phone, ppl_address_l3, product_name, service_item_name, service_type_name,
                create_operator_name, create_time_str, service_plan_time_str, service_start_time_str, service_completion_time_str,
                change_amount_reason, order_note, order_text, order_audio_file, order_images_file, service_personnel_name;
        public Long product_id, service_personnel_id;
        public Double product_price, amount, changed_amount;
        public int product_num = 1, order_type = 1, order_level = 1, order_status = 2, pay_status = 1, pay_way = 3,
                orderDispatchAcceptEnableConfig = 2, dispatch_accept_status = 1;
        public Integer service_evaluation;
        public double effective_service_duration;
        public List<Item> itemList;
    }

    public static final class Payment {
        public long id, people_id;
        public double trans_amount;
    }

    private static final class OrderQuery {
        String order_id, order_note, service_evaluation, service_plan_time, nfcInternalID;
        int order_status, pageNo, pageSize, updateType;
        long staffId, id;
        List<Item> itemList;
    }

    private static final class AddOrder {
        List<Order> accpetList, orderList;
    }

    private static final class Pay {
        long orderID, staffId;
        int payWay, isChanged;
        Double changedAmount;
        String changedNote, nfcInternalID, password, paymentVeriCode, QRCodeContent, order_text, order_images_file, order_audio_file;
        List<Item> itemList;
        Map<String, String> longCarePlan;
    }

    private static final class CardQuery {
        long id, people_id;
        String nfc_internal_id, nfc_card_number, nfc_pass_word, phoneNum, product_name, name, QRCodeContent;
        long orderId, ppl_id;
        double trans_amount;
    }

    private OrderRoutes() {
    }

    // ---- what the service's operators enter

    /** Makes the account with this phone number a staff member of the merchant, with a person record of their own. */
    public static Person hire(String tel, String name, String merchant) {
        Account a = Store.accounts.values().stream().filter(x -> tel.equals(x.user_tel)).findFirst().orElseThrow(IllegalArgumentException::new);
        a.user_category = 4;
        Person p = person(a.people_id, name, tel);
        p.staff = true;
        p.ppl_merchant_info = new Person();
        p.ppl_merchant_info.ppl_name = merchant;
        return p;
    }

    /** Binds the account with this phone number to the person as one of their family (the people called from an order). */
    public static void family(String tel, Person p) {
        Store.accounts.values().stream().filter(x -> tel.equals(x.user_tel)).forEach(a -> a.people_id = p.id);
    }

    /** A person the service cares for; id 0 gives a new id (an account's person record has the account's people_id). */
    public static Person person(long id, String name, String tel) {
        Person p = new Person();
        p.id = id == 0 ? Store.newId() : id;
        p.ppl_name = name;
        p.ppl_tel = tel;
        people.put(p.id, p);
        return p;
    }

    public static Product product(String name, String price, String catalog) {
        Product p = new Product();
        p.id = Store.newId();
        p.name = name;
        p.nowPrice = price;
        p.catalogName = catalog;
        products.put(p.id, p);
        return p;
    }

    public static ServicePackage servicePackage(Person person, String service, String packageName) {
        ServicePackage s = new ServicePackage();
        s.id = Store.newId();
        s.order_no = "P" + s.id;
        s.ppl_id = person.id;
        s.product_name = service;
        s.service_package_name = packageName;
        packages.put(s.id, s);
        return s;
    }

    /** An order for the person dispatched to the staff member, who is to accept it first. */
    public static Order dispatch(Person customer, Person staff, String product, double amount) {
        Order o = newOrder(customer, staff);
        o.product_name = product;
        o.product_price = o.amount = amount;
        o.create_operator_name = staff.ppl_merchant_info.ppl_name;
        o.orderDispatchAcceptEnableConfig = 1;
        o.dispatch_accept_status = 0;
        notice(o);
        noticeStaff(o);
        return o;
    }

    private static Order newOrder(Person customer, Person staff) {
        Order o = new Order();
        o.id = Store.newId();
        o.order_no = "D" + o.id;
        o.ppl_id = customer.id;
        o.ppl_name = customer.ppl_name;
        o.contact_phone = customer.ppl_tel;
        o.ppl_address_l3 = customer.ppl_address_l4;
        o.service_personnel_id = staff.id;
        o.service_personnel_name = staff.ppl_name;
        o.create_time_str = o.service_plan_time_str = now();
        orders.put(o.id, o);
        return o;
    }

    // ---- the routes

    static void register() {
        AppServer.route("/app/user/getorderlist", call -> {
            long me = me(call);
            OrderQuery q = call.json("orderInfo", OrderQuery.class);
            List<Order> list = orders.values().stream().filter(o -> Objects.equals(o.service_personnel_id, me) && o.order_status == q.order_status)
                    .sorted(Comparator.comparingLong((Order o) -> o.id).reversed()).collect(Collectors.toList());
            // the old app's staff page their lists
            if (call.session.userType != 6) return list;
            Map<String, Object> page = new LinkedHashMap<>();
            int from = Math.min(list.size(), Math.max(0, q.pageNo - 1) * q.pageSize);
            page.put("result", list.subList(from, Math.min(list.size(), from + q.pageSize)));
            page.put("totalCount", list.size());
            return page;
        });
        AppServer.route("/app/user/getselforderlist", call -> {
            long person = Store.accounts.get(call.uid()).people_id;
            return orders.values().stream().filter(o -> o.ppl_id == person).sorted(Comparator.comparingLong((Order o) -> o.id).reversed()).collect(Collectors.toList());
        });
        AppServer.route("/app/user/getProductList", call -> {
            call.uid();
            String name = call.json("productInfo", CardQuery.class).name;
            return products.values().stream().filter(p -> name == null || p.name.contains(name)).collect(Collectors.toList());
        });
        AppServer.route("/app/user/getServicePackageOrderList", call -> {
            call.uid();
            CardQuery q = call.json("servicePackageInfo", CardQuery.class);
            return packages.values().stream().filter(s -> s.ppl_id == q.ppl_id && (q.product_name == null || s.product_name.contains(q.product_name))).collect(Collectors.toList());
        });
        AppServer.route("/app/user/addOrder", call -> addOrder(staff(call), call.json("orderInfo", AddOrder.class)));
        AppServer.route("/app/user/updateorder", call -> {
            OrderQuery q = call.json("encodeInfo", OrderQuery.class);
            return update(mine(call, q), q);
        });
        AppServer.route("/app/user/queryeordercurrentstatus", call -> {
            call.uid();
            return started(order(call.json("encodeInfo", OrderQuery.class).id));
        });
        AppServer.route("/app/user/completeorder", call -> {
            OrderQuery q = call.json("orderInfo", OrderQuery.class);
            complete(mine(call, q)).order_note = q.order_note;
            return null;
        });
        AppServer.route("/app/user/redispatchorder", call -> {
            OrderQuery q = call.json("encodeInfo", OrderQuery.class);
            Order o = mine(call, q);
            Person to = people.get(q.staffId);
            if (to == null || !to.staff) throw new AppServer.Fail(4);
            o.service_personnel_id = to.id;
            o.service_personnel_name = to.ppl_name;
            o.dispatch_accept_status = 0;
            if (q.order_note != null) o.order_note = q.order_note;
            noticeStaff(o);
            return null;
        });
        AppServer.route("/app/user/getavailablestafflist", call -> {
            long me = me(call);
            return Map.of("staffList", people.values().stream().filter(p -> p.staff && p.id != me && p.ppl_busy_status == 0).collect(Collectors.toList()));
        });
        AppServer.route("/app/user/longcare/getcareworkerlist", call -> {
            call.uid();
            return Map.of("staffList", people.values().stream().filter(p -> p.staff).collect(Collectors.toList()));
        });
        AppServer.route("/app/user/updateStatus", call -> {
            staff(call).ppl_busy_status = call.json("statusParam", Person.class).ppl_busy_status;
            return null;
        });
        AppServer.route("/app/user/getuserlistbyorderno", call -> {
            call.uid();
            long person = order(Long.parseLong(call.json("order", OrderQuery.class).order_id)).ppl_id;
            return Store.accounts.values().stream().filter(a -> a.people_id == person).collect(Collectors.toList());
        });
        AppServer.route("/app/user/evaluateOrder", call -> {
            OrderQuery q = call.json("orderInfo", OrderQuery.class);
            Order o = order(Long.parseLong(q.order_id));
            if (o.ppl_id != Store.accounts.get(call.uid()).people_id || o.order_status != 3) throw new AppServer.Fail(17);
            o.service_evaluation = Integer.valueOf(q.service_evaluation);
            return null;
        });
        AppServer.route("/app/user/payorder", call -> pay(call, call.json("payInfo", Pay.class)));
        AppServer.route("/app/user/paymentvericoderequest", call -> {
            call.uid();
            CardQuery q = call.json("encodeInfo", CardQuery.class);
            Order o = order(q.orderId);
            if (!Objects.equals(o.contact_phone, q.phoneNum)) throw new AppServer.Fail(146);
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            payCodes.put(o.id, code);
            // the real server sends it by SMS to the customer, who tells it to the staff member
            System.out.println("[server] verify code for " + q.phoneNum + ": " + code);
            return Map.of("phonenum", q.phoneNum);
        });
        AppServer.route("/app/user/nfcpeoplecardquery", call -> {
            call.uid();
            return found(byCard(call.json("nfccardInfo", CardQuery.class).nfc_internal_id), 111);
        });
        AppServer.route("/app/user/nfccardinfoquery", call -> {
            call.uid();
            return found(blankCards.get(String.valueOf(call.json("encodeInfo", CardQuery.class).nfc_internal_id)), 111);
        });
        AppServer.route("/app/user/nfccardbind", call -> {
            call.uid();
            CardQuery q = call.json("encodeInfo", CardQuery.class);
            Person p = found(people.get(q.people_id), 4);
            Card c = found(blankCards.remove(String.valueOf(q.nfc_internal_id)), 111);
            c.people_id = p.id;
            c.nfc_pass_word = q.nfc_pass_word;
            p.ppl_nfccard = c;
            return null;
        });
        AppServer.route("/app/user/getPeopleInfoByQR", call -> {
            call.uid();
            return byQr(call.json("submitQRInfo", CardQuery.class).QRCodeContent);
        });
        AppServer.route("/app/user/longcare/getserviceitemlist", call -> {
            call.uid();
            Item root = new Item();
            root.nextLevel = children(0);
            return root;
        });
        AppServer.route("/app/user/longcare/getpeoplelongcareplaninfot", call -> {
            call.uid();
            return Map.of("itemList", found(people.get(call.json("encodeInfo", CardQuery.class).id), 4).plan);
        });
        AppServer.route("/app/user/getFriendPeopleList", call -> {
            // the people the staff member serves
            long me = me(call);
            Set<Long> served = orders.values().stream().filter(o -> Objects.equals(o.service_personnel_id, me)).map(o -> o.ppl_id).collect(Collectors.toCollection(LinkedHashSet::new));
            return served.stream().map(people::get).filter(Objects::nonNull).collect(Collectors.toList());
        });
        AppServer.route("/app/user/alipaySign", call -> {
            Payment p = payment(call);
            return Map.of("orderString", "out_trade_no=" + p.id + "&total_amount=" + p.trans_amount + "&subject=top-up " + p.people_id);
        });
        AppServer.route("/app/user/wechatprepay", call -> {
            Payment p = payment(call);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("prepay_id", "wx" + p.id);
            r.put("nonce_str", Long.toHexString(RANDOM.nextLong()));
            r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            return r;
        });
    }

    /** The person a card (by its NFC id) was issued to, else the person with this id: the lookup of getPeopleCard. */
    static Person peopleCard(String nfcId, long peopleId) {
        return nfcId != null ? byCard(nfcId) : people.get(peopleId);
    }

    private static Object addOrder(Person me, AddOrder req) {
        int made = 0, failed = 0;
        for (Order g : req.orderList == null ? new ArrayList<Order>() : req.orderList) {
            Person p = people.get(g.ppl_id);
            Product product = g.product_id == null ? null : products.get(g.product_id);
            if (p == null || product == null) {
                failed++;
                continue;
            }
            Order o = newOrder(p, me);
            o.product_id = product.id;
            o.product_name = product.name;
            o.product_price = Double.valueOf(product.nowPrice);
            o.product_num = g.product_num;
            o.amount = o.product_price * o.product_num;
            o.pay_way = g.pay_way;
            o.service_item_name = g.service_item_name;
            o.service_type_name = g.service_type_name;
            o.create_operator_name = me.ppl_name;
            notice(o);
            made++;
        }
        for (Order s : req.accpetList == null ? new ArrayList<Order>() : req.accpetList) {
            ServicePackage sp = packages.remove(s.id);
            if (sp == null) {
                failed++;
                continue;
            }
            Order o = newOrder(people.get(sp.ppl_id), me);
            o.product_name = sp.product_name;
            o.service_type_name = sp.service_package_name;
            o.amount = 0.0;
            o.pay_status = 2;
            o.create_operator_name = me.ppl_name;
            notice(o);
            made++;
        }
        if (failed > 0) throw new AppServer.Fail(made == 0 ? 142 : 120);
        return null;
    }

    /** Accepts a dispatched order (type 2), starts its service on the person's card (type 1), or moves its plan time. */
    private static Object update(Order o, OrderQuery q) {
        if (q.updateType == 2) {
            o.dispatch_accept_status = 1;
        } else if (q.updateType == 1) {
            Person p = people.get(o.ppl_id);
            if (p.ppl_nfccard == null || !p.ppl_nfccard.nfc_internal_id.equals(q.nfcInternalID)) throw new AppServer.Fail(132);
            o.service_start_time_str = now();
            o.itemList = q.itemList;
            return started(o);
        } else {
            o.service_plan_time_str = found(q.service_plan_time, 142);
        }
        return null;
    }

    private static Object pay(AppServer.Call call, Pay p) {
        Order o = order(p.orderID);
        if (!Objects.equals(o.service_personnel_id, me(call)) || o.order_status != 2) throw new AppServer.Fail(17);
        Person customer = people.get(o.ppl_id);
        double due = p.isChanged == 1 && p.changedAmount != null ? p.changedAmount : o.amount == null ? 0 : o.amount;
        Person payer = null;
        if (p.payWay == 3) {
            payer = found(byCard(p.nfcInternalID), 111);
            if (payer.ppl_nfccard.nfc_pass_word == null) throw new AppServer.Fail(141);
            // the card's page sends no password of the person's (none, or the default one that a card bound without
            // its own has): the card asks for its password (151); the password page sends the typed one: wrong (12)
            if (!payer.ppl_nfccard.nfc_pass_word.equals(p.password)) {
                throw new AppServer.Fail(p.password == null || p.password.isEmpty() || DEFAULT_CARD_PASSWORD.equals(p.password) ? 151 : 12);
            }
        } else if (p.payWay == 4) {
            payer = byQr(p.QRCodeContent);
        } else if (p.payWay == 5) {
            if (!Objects.equals(payCodes.get(o.id), p.paymentVeriCode)) throw new AppServer.Fail(145);
            payer = customer;
        } else if (o.pay_status != 2 && o.pay_way != 1 && p.itemList == null) {
            // an unpaid order is paid one of the ways above
            throw new AppServer.Fail(142);
        }
        if (payer != null) {
            if (payer != customer) throw new AppServer.Fail(144);
            if (payer.ppl_trans_summary.balance < due) throw new AppServer.Fail(16);
            payer.ppl_trans_summary.balance -= due;
            o.pay_way = p.payWay;
            payCodes.remove(o.id);
        }
        if (p.isChanged == 1) {
            o.changed_amount = p.changedAmount;
            o.change_amount_reason = p.changedNote;
        }
        o.order_text = p.order_text;
        o.order_images_file = p.order_images_file;
        o.order_audio_file = p.order_audio_file;
        if (p.itemList != null) {
            // a long-care order: the items and the plan made for the person
            o.itemList = p.itemList;
            customer.plan.clear();
            customer.plan.addAll(p.itemList);
            Person nurse = people.get(p.staffId);
            if (nurse != null) o.service_personnel_name = nurse.ppl_name;
            if (p.longCarePlan != null) {
                customer.planTimes.clear();
                p.longCarePlan.forEach((k, v) -> {
                    if (k.startsWith("lcp_time_")) customer.planTimes.put(k, v);
                });
            }
        }
        o.pay_status = 2;
        complete(o);
        return null;
    }

    /** When the order's service started ("yyyy-MM-dd HH:mm"), "" before it has. */
    private static Map<String, String> started(Order o) {
        return Map.of("service_start_time", o.service_start_time_str == null ? "" : o.service_start_time_str.substring(0, 16));
    }

    private static Order complete(Order o) {
        o.order_status = 3;
        o.service_completion_time_str = now();
        notice(o);
        return o;
    }

    /** The person's device hears of the order's new state: a message of type 10 (the order) and the new-message notification. */
    private static void notice(Order o) {
        for (Account a : Store.accounts.values()) {
            if (a.people_id != o.ppl_id || a.user_type != 2 && a.user_type != 3 || a.topic_tome == null) continue;
            tell(a, o);
        }
    }

    /** The staff member's phone hears so of an order dispatched to them. */
    private static void noticeStaff(Order o) {
        for (Account a : Store.accounts.values()) if (a.people_id == o.service_personnel_id && a.topic_tome != null) tell(a, o);
    }

    private static void tell(Account a, Order o) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("order_id", String.valueOf(o.id));
        order.put("order_status", o.order_status);
        order.put("product_name", o.product_name);
        MessageRoutes.deliver(a.id, 10, new com.google.gson.Gson().toJson(order));
        Broker.notify(a.topic_tome, 1024, Map.of());
    }

    private static Payment payment(AppServer.Call call) {
        call.uid();
        CardQuery q = call.json("record", CardQuery.class);
        if (!(q.trans_amount > 0)) throw new AppServer.Fail(142);
        Payment p = new Payment();
        p.id = Store.newId();
        p.people_id = q.people_id;
        p.trans_amount = q.trans_amount;
        payments.add(p);
        return p;
    }

    private static List<Item> children(long pid) {
        List<Item> list = new ArrayList<>();
        for (Item i : careItems.values()) {
            if (i.pid != pid) continue;
            Item copy = new Item();
            copy.id = i.id;
            copy.pid = i.pid;
            copy.item_name = i.item_name;
            copy.item_type = i.item_type;
            copy.nextLevel = children(i.id);
            list.add(copy);
        }
        list.sort(Comparator.comparingLong(i -> i.id));
        return list;
    }

    private static Person byCard(String nfcId) {
        for (Person p : people.values()) if (p.ppl_nfccard != null && p.ppl_nfccard.nfc_internal_id.equals(nfcId)) return p;
        return null;
    }

    /** The person whose QR code this is: 143 for content that is no person's code. */
    private static Person byQr(String content) {
        for (Person p : people.values()) if (p.qr != null && p.qr.equals(content)) return p;
        throw new AppServer.Fail(143);
    }

    private static long me(AppServer.Call call) {
        return Store.accounts.get(call.uid()).people_id;
    }

    private static Person staff(AppServer.Call call) {
        Person p = people.get(me(call));
        if (p == null || !p.staff) throw new AppServer.Fail(4);
        return p;
    }

    private static Order order(long id) {
        return found(orders.get(id), 17);
    }

    /** The caller's order still being served: 17 for an order that is not (any more) theirs to change. */
    private static Order mine(AppServer.Call call, OrderQuery q) {
        Order o = order(Long.parseLong(q.order_id));
        if (!Objects.equals(o.service_personnel_id, me(call)) || o.order_status != 2) throw new AppServer.Fail(17);
        return o;
    }

    private static <T> T found(T t, int code) {
        if (t == null) throw new AppServer.Fail(code);
        return t;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
