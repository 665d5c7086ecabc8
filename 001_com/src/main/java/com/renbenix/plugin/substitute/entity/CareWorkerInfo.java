/*
 * Describes one care worker by id, name, photo, note and skill level. The fields are protected, so
 * subclasses read them directly. The no-argument constructor leaves id and skill level at 0 and
 * the Strings null.
 */
package com.renbenix.plugin.substitute.entity;

public class CareWorkerInfo {
    protected long id;
    protected String ppl_name;
    protected String ppl_photo;
    protected String ppl_note;
    protected int staff_skill_level;

    public CareWorkerInfo() {
        super();
    }

    public long getId() {
        return id;
    }

    public String getPpl_name() {
        return ppl_name;
    }

    public String getPpl_note() {
        return ppl_note;
    }

    public String getPpl_photo() {
        return ppl_photo;
    }

    public int getStaff_skill_level() {
        return staff_skill_level;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPpl_name(String ppl_name) {
        this.ppl_name = ppl_name;
    }

    public void setPpl_note(String ppl_note) {
        this.ppl_note = ppl_note;
    }

    public void setPpl_photo(String ppl_photo) {
        this.ppl_photo = ppl_photo;
    }

    public void setStaff_skill_level(int staff_skill_level) {
        this.staff_skill_level = staff_skill_level;
    }


    /**
     * Stores each argument exactly as passed, with no null check on the Strings and no range check
     * on the skill level.
     */
    public CareWorkerInfo(long id, String ppl_name, String ppl_photo, String ppl_note, int staff_skill_level){
        this.id=id;
        this.ppl_name=ppl_name;
        this.ppl_photo=ppl_photo;
        this.ppl_note=ppl_note;
        this.staff_skill_level=staff_skill_level;
    }

}
