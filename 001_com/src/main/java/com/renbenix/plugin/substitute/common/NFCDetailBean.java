/*
 * Carries one person's detail record: identity and contact fields, a card and an NFC card, type
 * codes, money amounts and a transaction summary. The outer class holds the nested PplNfccardBean,
 * PplCardBean and PplTransSummaryBean by reference, and each of them is a separate holder with its
 * own getters and setters. No method computes or checks anything: every getter returns the field
 * as last set. Unset fields keep Java defaults, which are 0 for numbers and null for strings and
 * nested objects. Amounts are ints in the outer class but Strings in the summary, so combining
 * them requires parsing first.
 */
package com.renbenix.plugin.substitute.common;

public class NFCDetailBean {

    /**
     * An int, whereas NFCCardInfo keeps its id as long.
     */
    private int id;
    private String ppl_community;
    private String ppl_address_l3_1;
    private String ppl_name;
    private String ppl_IDnumber;
    private String ppl_tel;
    private String ppl_birth;
    private int ppl_gender;
    private String ppl_photo;
    /**
     * Null until set, so check it before reading any NFC card field. It holds the NFCCardInfo card
     * fields except people id, password and provider flag, with int ids in place of long.
     */
    private PplNfccardBean ppl_nfccard;
    /**
     * Null until set; a separate card record that carries a register time rather than a bind time.
     */
    private PplCardBean ppl_card;
    private int ppl_type;
    private int ppl_type_sub;
    /**
     * Stored as given, not derived from ppl_birth, so the two can disagree if they are set
     * separately.
     */
    private int age;
    private int opt_type;
    /**
     * Money and the four top-up amounts are whole ints with no unit fixed here; the summary holds
     * its amounts as Strings instead.
     */
    private int money;
    private int cash_top_up_amount;
    private int wechat_top_up_amount;
    private int alipay_top_up_amount;
    private int card_top_up_amount;
    /**
     * Null until set; its balance and amount fields are text, unlike the int amounts above.
     */
    private PplTransSummaryBean ppl_trans_summary;
    /**
     * Same name and type as in NFCCardInfo but a separate copy; setting one does not change the
     * other.
     */
    private int service_provider_flag;

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPpl_community() {
        return ppl_community;
    }

    public void setPpl_community(String ppl_community) {
        this.ppl_community = ppl_community;
    }

    public String getPpl_address_l3_1() {
        return ppl_address_l3_1;
    }

    public void setPpl_address_l3_1(String ppl_address_l3_1) {
        this.ppl_address_l3_1 = ppl_address_l3_1;
    }

    public String getPpl_name() {
        return ppl_name;
    }

    public void setPpl_name(String ppl_name) {
        this.ppl_name = ppl_name;
    }

    public String getPpl_IDnumber() {
        return ppl_IDnumber;
    }

    public void setPpl_IDnumber(String ppl_IDnumber) {
        this.ppl_IDnumber = ppl_IDnumber;
    }

    public String getPpl_tel() {
        return ppl_tel;
    }

    public void setPpl_tel(String ppl_tel) {
        this.ppl_tel = ppl_tel;
    }

    public String getPpl_birth() {
        return ppl_birth;
    }

    public void setPpl_birth(String ppl_birth) {
        this.ppl_birth = ppl_birth;
    }

    public int getPpl_gender() {
        return ppl_gender;
    }

    public void setPpl_gender(int ppl_gender) {
        this.ppl_gender = ppl_gender;
    }

    public String getPpl_photo() {
        return ppl_photo;
    }

    public void setPpl_photo(String ppl_photo) {
        this.ppl_photo = ppl_photo;
    }

    /**
     * Returns the held reference itself, so changes made through it show up in this object.
     */
    public PplNfccardBean getPpl_nfccard() {
        return ppl_nfccard;
    }

    /**
     * Stores the reference as given, null included, without copying it.
     */
    public void setPpl_nfccard(PplNfccardBean ppl_nfccard) {
        this.ppl_nfccard = ppl_nfccard;
    }

    public PplCardBean getPpl_card() {
        return ppl_card;
    }

    public void setPpl_card(PplCardBean ppl_card) {
        this.ppl_card = ppl_card;
    }

    public int getPpl_type() {
        return ppl_type;
    }

    public void setPpl_type(int ppl_type) {
        this.ppl_type = ppl_type;
    }

    public int getPpl_type_sub() {
        return ppl_type_sub;
    }

    public void setPpl_type_sub(int ppl_type_sub) {
        this.ppl_type_sub = ppl_type_sub;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getOpt_type() {
        return opt_type;
    }

    public void setOpt_type(int opt_type) {
        this.opt_type = opt_type;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public int getCash_top_up_amount() {
        return cash_top_up_amount;
    }

    public void setCash_top_up_amount(int cash_top_up_amount) {
        this.cash_top_up_amount = cash_top_up_amount;
    }

    public int getWechat_top_up_amount() {
        return wechat_top_up_amount;
    }

    public void setWechat_top_up_amount(int wechat_top_up_amount) {
        this.wechat_top_up_amount = wechat_top_up_amount;
    }

    public int getAlipay_top_up_amount() {
        return alipay_top_up_amount;
    }

    public void setAlipay_top_up_amount(int alipay_top_up_amount) {
        this.alipay_top_up_amount = alipay_top_up_amount;
    }

    public int getCard_top_up_amount() {
        return card_top_up_amount;
    }

    public void setCard_top_up_amount(int card_top_up_amount) {
        this.card_top_up_amount = card_top_up_amount;
    }

    public PplTransSummaryBean getPpl_trans_summary() {
        return ppl_trans_summary;
    }

    public void setPpl_trans_summary(PplTransSummaryBean ppl_trans_summary) {
        this.ppl_trans_summary = ppl_trans_summary;
    }

    /**
     * Static nested, so instances can be built and filled on their own without an outer object.
     */
    public static class PplNfccardBean {

        private int id;
        private String nfc_card_number;
        private int nfc_option;
        private int operator_id;
        private String operator_name;
        private int nfc_card_status;
        private String nfc_internal_id;
        /**
         * Text like the other time fields; it is neither parsed nor checked.
         */
        private String nfc_bind_time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNfc_card_number() {
            return nfc_card_number;
        }

        public void setNfc_card_number(String nfc_card_number) {
            this.nfc_card_number = nfc_card_number;
        }

        public int getNfc_option() {
            return nfc_option;
        }

        public void setNfc_option(int nfc_option) {
            this.nfc_option = nfc_option;
        }

        public int getOperator_id() {
            return operator_id;
        }

        public void setOperator_id(int operator_id) {
            this.operator_id = operator_id;
        }

        public String getOperator_name() {
            return operator_name;
        }

        public void setOperator_name(String operator_name) {
            this.operator_name = operator_name;
        }

        public int getNfc_card_status() {
            return nfc_card_status;
        }

        public void setNfc_card_status(int nfc_card_status) {
            this.nfc_card_status = nfc_card_status;
        }

        public String getNfc_internal_id() {
            return nfc_internal_id;
        }

        public void setNfc_internal_id(String nfc_internal_id) {
            this.nfc_internal_id = nfc_internal_id;
        }

        public String getNfc_bind_time() {
            return nfc_bind_time;
        }

        public void setNfc_bind_time(String nfc_bind_time) {
            this.nfc_bind_time = nfc_bind_time;
        }
    }

    /**
     * Static nested holder for the card record; like the other nested classes it has no link back
     * to the outer object.
     */
    public static class PplCardBean {

        private int id;
        private String card_number;
        private int operator_id;
        private String operator_name;
        private int card_status;
        /**
         * Kept as text, with no format enforced here.
         */
        private String card_register_time;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCard_number() {
            return card_number;
        }

        public void setCard_number(String card_number) {
            this.card_number = card_number;
        }

        public int getOperator_id() {
            return operator_id;
        }

        public void setOperator_id(int operator_id) {
            this.operator_id = operator_id;
        }

        public String getOperator_name() {
            return operator_name;
        }

        public void setOperator_name(String operator_name) {
            this.operator_name = operator_name;
        }

        public int getCard_status() {
            return card_status;
        }

        public void setCard_status(int card_status) {
            this.card_status = card_status;
        }

        public String getCard_register_time() {
            return card_register_time;
        }

        public void setCard_register_time(String card_register_time) {
            this.card_register_time = card_register_time;
        }
    }

    /**
     * Static nested holder for the transaction totals. Its people_id is an int, while NFCCardInfo
     * keeps people_id as long.
     */
    public static class PplTransSummaryBean {

        private int id;
        /**
         * Balance and the four amount fields are Strings and null until set, so callers parse them
         * before doing arithmetic.
         */
        private String balance;
        private int people_id;
        /**
         * A count stored as int, 0 until set; nothing here keeps it in step with the amount
         * fields.
         */
        private int topup_times;
        private String topup_total_amount;
        private String topup_residue_amount;
        private String bonus_total_amount;
        private String bonus_residue_amount;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * May return null when no balance was set; an empty string is not substituted.
         */
        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public int getPeople_id() {
            return people_id;
        }

        public void setPeople_id(int people_id) {
            this.people_id = people_id;
        }

        public int getTopup_times() {
            return topup_times;
        }

        public void setTopup_times(int topup_times) {
            this.topup_times = topup_times;
        }

        /**
         * Returned as stored; totals and residues are separate fields, and no relation between
         * them is checked here.
         */
        public String getTopup_total_amount() {
            return topup_total_amount;
        }

        public void setTopup_total_amount(String topup_total_amount) {
            this.topup_total_amount = topup_total_amount;
        }

        public String getTopup_residue_amount() {
            return topup_residue_amount;
        }

        public void setTopup_residue_amount(String topup_residue_amount) {
            this.topup_residue_amount = topup_residue_amount;
        }

        public String getBonus_total_amount() {
            return bonus_total_amount;
        }

        public void setBonus_total_amount(String bonus_total_amount) {
            this.bonus_total_amount = bonus_total_amount;
        }

        public String getBonus_residue_amount() {
            return bonus_residue_amount;
        }

        public void setBonus_residue_amount(String bonus_residue_amount) {
            this.bonus_residue_amount = bonus_residue_amount;
        }
    }
}
