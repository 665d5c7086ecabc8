/*
 * One node of a tree of care items: a name, an int type and a pid that points to the parent's id.
 * Nothing here checks that pid refers to an existing item. A pid left unset reads 0.
 */
package com.renbenix.plugin.substitute.entity;

public class LongCareItem {
    private long id;//主键
    private String item_name;//护理项目名称
    private int item_type;//护理项目类型
    private long pid;//父节点ID

    public long getId() {
        return id;
    }

    public String getItem_name() {
        return item_name;
    }

    public int getItem_type() {
        return item_type;
    }

    public long getPid() {
        return pid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

}
